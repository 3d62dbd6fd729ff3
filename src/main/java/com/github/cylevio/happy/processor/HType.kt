/*
 * Bundles a class element with its parsed Kotlin metadata, a name-to-element lookup and a
 * KmType-to-TypeName converter, so analysis and generation pass one value.
 */
package com.github.cylevio.happy.processor

import com.squareup.kotlinpoet.TypeName
import com.squareup.kotlinpoet.metadata.KotlinPoetMetadataPreview
import com.squareup.kotlinpoet.metadata.toKmClass
import kotlinx.metadata.KmType
import kotlinx.metadata.KmTypeParameter
import javax.lang.model.element.TypeElement

@KotlinPoetMetadataPreview
internal class HType(
  public val element: TypeElement,
  public val lookup: (String) -> TypeElement?,
  public val typeName: KmType.(List<KmTypeParameter>) -> TypeName,
) {
  /**
   * Parsed eagerly, so constructing an HType for a class without Kotlin metadata fails here.
   */
  public val meta = element.toKmClass()
}
