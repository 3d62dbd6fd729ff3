/*
 * Dependency interface supplying a callback that logs informational message strings.
 */
package com.github.cylevio.happy.processor.common.di

public interface HappyProcessorModule {
  public val logInfo: (String) -> Unit
}
