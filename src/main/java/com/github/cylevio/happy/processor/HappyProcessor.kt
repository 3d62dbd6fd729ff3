/*
 * Generates a Kotlin file for each type annotated with @Happy, provided its parent is a sealed
 * class. For each annotated element, process wraps the type in an HType, asks
 * findSealedParentKmClass for the sealed parent, then passes both to generateHappyFile and writes
 * the resulting FileSpec through the Filer saved in init. Problems are reported as compiler
 * messages attached to the annotated type.
 */
package com.github.cylevio.happy.processor

import com.github.cylevio.happy.annotation.Happy
import com.github.cylevio.happy.processor.analyse.asTypeName
import com.github.cylevio.happy.processor.analyse.findSealedParentKmClass
import com.github.cylevio.happy.processor.common.generate.GenerateHappyFile
import com.github.cylevio.happy.processor.common.generate.generateHappyFile
import com.google.auto.service.AutoService
import com.squareup.kotlinpoet.metadata.KotlinPoetMetadataPreview
import net.ltgt.gradle.incap.IncrementalAnnotationProcessor
import net.ltgt.gradle.incap.IncrementalAnnotationProcessorType
import javax.annotation.processing.AbstractProcessor
import javax.annotation.processing.Filer
import javax.annotation.processing.Messager
import javax.annotation.processing.ProcessingEnvironment
import javax.annotation.processing.Processor
import javax.annotation.processing.RoundEnvironment
import javax.lang.model.SourceVersion
import javax.lang.model.element.TypeElement
import javax.lang.model.util.Elements
import javax.tools.Diagnostic.Kind.ERROR
import javax.tools.Diagnostic.Kind.NOTE
import javax.tools.Diagnostic.Kind.WARNING

@KotlinPoetMetadataPreview
@IncrementalAnnotationProcessor(IncrementalAnnotationProcessorType.ISOLATING)
@AutoService(Processor::class)
public class HappyProcessor : AbstractProcessor() {

  /**
   * Set in init, which the processing framework calls before process; reading these lateinit
   * fields earlier throws.
   */
  private lateinit var filer: Filer
  private lateinit var messager: Messager
  private lateinit var elementUtils: Elements

  override fun init(processingEnv: ProcessingEnvironment) {
    super.init(processingEnv)
    filer = processingEnv.filer
    messager = processingEnv.messager
    elementUtils = processingEnv.elementUtils
  }

  override fun getSupportedSourceVersion(): SourceVersion = SourceVersion.latestSupported()

  override fun getSupportedAnnotationTypes(): Set<String> =
    setOf(Happy::class).mapTo(mutableSetOf()) {
      it.java.canonicalName
    }

  override fun process(annotations: Set<TypeElement>, roundEnv: RoundEnvironment): Boolean {
    // Each element is cast to TypeElement, so @Happy on anything other than a type fails here with
    // a ClassCastException.
    for (happyType in roundEnv.getElementsAnnotatedWith(Happy::class.java).asSequence().map { it as TypeElement }) {
      // Turns on the info logs and the parent class note.
      val debug = false
      // A fresh Module per element binds its log lambdas to happyType, so their messages point at
      // that type; info notes stay silent while debug is false.
      val module = Module(
        debug = debug,
        logInfo = { if (debug) messager.printMessage(NOTE, it, happyType) },
        logWarning = { messager.printMessage(WARNING, it, happyType) },
        logError = { messager.printMessage(ERROR, it, happyType) }
      )
      // Gives HType a lookup of type elements by name through elementUtils and a way to build type
      // names from type parameters.
      val happyHType = HType(
        happyType,
        { elementUtils.getTypeElement(it) },
        { typeParams -> asTypeName(typeParams) }
      )
      val sealedParentHType = findSealedParentKmClass(module, happyHType)
      if (sealedParentHType == null) {
        messager.printMessage(ERROR, "@Happy: parent must be a sealed class!", happyType)
      } else {
        if (module.debug) {
          // Unlike the other messages, this note is not attached to happyType.
          messager.printMessage(NOTE,"@Happy: parent class! ${sealedParentHType.meta}")
        }
        when (val file = generateHappyFile(module, sealedParentHType, happyHType)) {
          is GenerateHappyFile.File -> {
            file.fileSpec.writeTo(filer)
          }
          is GenerateHappyFile.Failure -> {
            // Only the throwable's message is reported; a failure for one element does not stop
            // the loop from handling the rest.
            messager.printMessage(ERROR, file.reason.reason.throwable.message, happyType)
            continue
          }
        }
      }
    }
    // Returning false leaves the annotations unclaimed, so other processors may still process
    // @Happy.
    return false
  }

}
