package com.zenrorel.model

import com.squareup.moshi.JsonClass

/**
 * created_at is in seconds.
 */
@JsonClass(generateAdapter = true)
data class Message(
    val id: Long,
    val title: String,
    val body: String = "",
    val type: String = "text",
    val url: String? = null,
    val created_at: Long = 0,
    val read: Boolean = false,
)

/**
 * Returns a new list with the message of [id] marked read, or the same list instance when no
 * message has that id.
 */
fun applyMarkRead(list: List<Message>, id: Long): List<Message> {
    if (list.none { it.id == id }) return list
    return list.map { if (it.id == id) it.copy(read = true) else it }
}

/**
 * Markdown to plain text for sharing: headings, emphasis, code marks, links, images, list and
 * quote marks are taken out, the text is kept.
 */
fun stripMarkdownToPlainText(md: String): String =
    md.lines().joinToString("\n") { line ->
        line
            .replace(Regex("""^\s*(```|~~~).*$"""), "")
            .replace(Regex("""^\s{0,3}#{1,6}\s+"""), "")
            .replace(Regex("""^\s*(>\s?)+"""), "")
            .replace(Regex("""^\s*[-*+]\s+\[[ xX]]\s+"""), "")
            .replace(Regex("""^\s*([-*+]|\d+[.)])\s+"""), "")
            .replace(Regex("""!\[([^\]]*)]\([^)]*\)"""), "$1")
            .replace(Regex("""\[([^\]]*)]\([^)]*\)"""), "$1")
            .replace(Regex("""(\*\*|__|~~)(.+?)\1"""), "$2")
            .replace(Regex("""(?<![\w*])[*_](?!\s)(.+?)(?<!\s)[*_](?![\w*])"""), "$1")
            .replace(Regex("""`+([^`]*)`+"""), "$1")
    }.trim()
