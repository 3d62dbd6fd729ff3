/*
 * Compiles in-memory Kotlin and Java snippets with HappyProcessor attached. It checks that
 * generated happyOr works at runtime, and it checks the processor's error message and generated
 * file name.
 */
package com.github.cylevio.happy.processor

import com.squareup.kotlinpoet.metadata.KotlinPoetMetadataPreview
import com.tschuchort.compiletesting.KotlinCompilation
import com.tschuchort.compiletesting.SourceFile
import org.jetbrains.kotlin.compiler.plugin.ExperimentalCompilerApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalCompilerApi::class, KotlinPoetMetadataPreview::class)
public class HappyProcessorTest {
  private fun compile(vararg sources: SourceFile) = KotlinCompilation().apply {
    this.sources = sources.toList()
    annotationProcessors = listOf(HappyProcessor())
    // Lets snippets resolve the Happy annotation and project classes from the test classpath.
    inheritClassPath = true
  }.compile()

  @Test
  public fun happyOrGivesTheHappyCaseOrRunsTheBlock() {
    // Top-level functions in R.kt compile into class r.RKt. ok returns 7 through the happy path,
    // and no returns -1 through the block's non-local return.
    val use = compile(SourceFile.kotlin("R.kt", """
      package r
      sealed class R<out T> { @com.github.cylevio.happy.annotation.Happy class Ok<T>(val v: T) : R<T>(); class No(val why: String) : R<Nothing>() }
      fun run(r: R<Int>): Int = r.happyOr { return -1 }.v
      fun ok() = run(R.Ok(7))
      fun no() = run(R.No("x"))
    """)).classLoader.loadClass("r.RKt")
    assertEquals(7, use.getMethod("ok").invoke(null))
    assertEquals(-1, use.getMethod("no").invoke(null))
  }

  @Test
  public fun happyWithoutSealedParentIsAnError() {
    // B has only an abstract class and a Java interface as parents, so the error is expected. Q
    // extends sealed P<Int>, so its file is still expected.
    val kotlin = SourceFile.kotlin("B.kt", """
      import com.github.cylevio.happy.annotation.Happy
      abstract class A
      @Happy class B : A(), J
      sealed class P<T> { @Happy inner class I : P<T>() }
      @Happy class Q : P<Int>()
    """)
    val result = compile(SourceFile.java("J.java", "public interface J {}"), kotlin)
    assertTrue(result.messages.contains("@Happy: parent must be a sealed class!"))
    assertTrue(result.sourcesGeneratedByAnnotationProcessor.any { it.name == "QHappy.kt" })
  }
}
