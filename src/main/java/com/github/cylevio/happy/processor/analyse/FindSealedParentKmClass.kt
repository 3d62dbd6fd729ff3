/*
 * Finds the first direct supertype that is a sealed Kotlin class, resolving each class supertype
 * through lookup, dropping unresolved names, and returns null when none qualifies.
 */
package com.github.cylevio.happy.processor.analyse

import com.github.cylevio.happy.processor.HType
import com.github.cylevio.happy.processor.common.di.HappyProcessorModule
import com.squareup.kotlinpoet.metadata.KotlinPoetMetadataPreview
import kotlinx.metadata.KmClassifier
import kotlinx.metadata.Modality
import kotlinx.metadata.modality

@KotlinPoetMetadataPreview
internal fun findSealedParentKmClass(module: HappyProcessorModule, hType: HType): HType? =
  hType.meta.supertypes
    .mapNotNull { (it.classifier as? KmClassifier.Class)?.let { c -> hType.lookup(c.name.replace('/', '.')) } }
    .filter { it.getAnnotation(Metadata::class.java) != null }
    .map { HType(it, hType.lookup, hType.typeName) }
    .firstOrNull { it.meta.modality == Modality.SEALED }
