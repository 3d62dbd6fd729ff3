/*
 * Converts kotlinx-metadata types and slash-separated class names into KotlinPoet type names,
 * recursing through type arguments and keeping each level's nullability.
 */
package com.github.cylevio.happy.processor.analyse

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.ParameterizedTypeName.Companion.parameterizedBy
import com.squareup.kotlinpoet.STAR
import com.squareup.kotlinpoet.TypeName
import com.squareup.kotlinpoet.TypeVariableName
import kotlinx.metadata.KmClassifier
import kotlinx.metadata.KmType
import kotlinx.metadata.KmTypeParameter
import kotlinx.metadata.isNullable

internal fun KmType.asTypeName(typeParams: List<KmTypeParameter>): TypeName {
  val c = classifier
  // A type parameter is matched by id against typeParams; first throws if no parameter with that
  // id is in the list.
  if (c is KmClassifier.TypeParameter) return TypeVariableName(typeParams.first { it.id == c.id }.name).copy(isNullable)
  val type = (c as KmClassifier.Class).name.asClassName()
  // A null argument type, as in a star projection, becomes STAR.
  val args = arguments.map { it.type?.asTypeName(typeParams) ?: STAR }
  return (if (args.isEmpty()) type else type.parameterizedBy(args)).copy(isNullable)
}

/**
 * Example: "kotlin/collections/Map.Entry" gives package "kotlin.collections" and simple names Map,
 * Entry; a name without '/' gets an empty package.
 */
internal fun String.asClassName(): ClassName =
  ClassName(substringBeforeLast('/', "").replace('/', '.'), substringAfterLast('/').split('.'))
