/*
 * A developer's name and optional url; DeveloperAdapter shows only the name.
 */
package app.license

data class Developer(val name: String, val url: String?)
