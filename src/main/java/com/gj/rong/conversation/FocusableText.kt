/*
 * Holds a piece of text together with a boolean focus-red flag.
 */
package com.gj.rong.conversation

class FocusableText(
    val content: CharSequence,
    val isFocusRed: Boolean
)
