/*
 * Holds the debug flag and per-type logging callbacks that HappyProcessor builds and passes to
 * analysis and generation; logInfo implements HappyProcessorModule.
 */
package com.github.cylevio.happy.processor

import com.github.cylevio.happy.processor.common.di.HappyProcessorModule
import com.squareup.kotlinpoet.metadata.KotlinPoetMetadataPreview

@KotlinPoetMetadataPreview
internal data class Module(
  public val debug: Boolean,
  override val logInfo: (String) -> Unit,
  public val logWarning: (String) -> Unit,
  public val logError: (String) -> Unit,
) : HappyProcessorModule
