/*
 * Memberless marker annotation that the test places on sealed-class subclasses needing happyOr.
 */
package com.github.cylevio.happy.annotation

public annotation class Happy
