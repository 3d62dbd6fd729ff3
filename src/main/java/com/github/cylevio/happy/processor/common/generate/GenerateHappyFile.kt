/*
 * Builds the source file with an inline happyOr extension for one happy class, whose receiver is
 * the sealed parent as written in that class's supertype list. happyOr returns the receiver when
 * it is the happy class and otherwise returns the block's result. Any exception raised while
 * building is caught and returned as a Failure rather than propagated.
 */
package com.github.cylevio.happy.processor.common.generate

import com.github.cylevio.happy.processor.HType
import com.github.cylevio.happy.processor.analyse.asClassName
import com.github.cylevio.happy.processor.common.di.HappyProcessorModule
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.FunSpec
import com.squareup.kotlinpoet.KModifier
import com.squareup.kotlinpoet.LambdaTypeName
import com.squareup.kotlinpoet.ParameterizedTypeName.Companion.parameterizedBy
import com.squareup.kotlinpoet.TypeVariableName
import com.squareup.kotlinpoet.metadata.KotlinPoetMetadataPreview
import kotlinx.metadata.KmClassifier

/**
 * Generation result: either the built file or a failure that wraps the caught throwable in Reason
 * and Thrown layers.
 */
internal sealed class GenerateHappyFile {
  internal class File(public val fileSpec: FileSpec) : GenerateHappyFile()
  internal class Failure(public val reason: Reason) : GenerateHappyFile()
  internal class Reason(public val reason: Thrown)
  internal class Thrown(public val throwable: Throwable)
}

@KotlinPoetMetadataPreview
internal fun generateHappyFile(module: HappyProcessorModule, sealedParentHType: HType, happyHType: HType): GenerateHappyFile = try {
  val params = happyHType.meta.typeParameters
  // happyOr reuses the happy class's parameter names and upper bounds, so Ok<T> yields happyOr<T>.
  val typeVariables = params.map { p -> TypeVariableName(p.name, p.upperBounds.map { happyHType.typeName(it, params) }) }
  val className = happyHType.meta.name.asClassName()
  val happy = if (params.isEmpty()) className else className.parameterizedBy(typeVariables)
  // Keeps the supertype's own arguments: Ok<T> : R<T> gives receiver R<T>. first throws if the
  // sealed parent is not a direct supertype, and that becomes a Failure.
  val parent = happyHType.typeName(happyHType.meta.supertypes.first { it.classifier == KmClassifier.Class(sealedParentHType.meta.name) }, params)
  val happyOr = FunSpec.builder("happyOr").addModifiers(KModifier.INLINE).addTypeVariables(typeVariables)
    .receiver(parent).addParameter("block", LambdaTypeName.get(null, parent, returnType = happy)).returns(happy)
    .addStatement("return if (this is %T) this else block(this)", happy).build()
  // Nested names are joined, so r.R.Ok produces file ROkHappy in package r.
  GenerateHappyFile.File(FileSpec.builder(className.packageName, className.simpleNames.joinToString("") + "Happy").addFunction(happyOr).build())
} catch (e: Throwable) {
  GenerateHappyFile.Failure(GenerateHappyFile.Reason(GenerateHappyFile.Thrown(e)))
}
