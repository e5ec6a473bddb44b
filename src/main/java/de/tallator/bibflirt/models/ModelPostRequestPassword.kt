/*
 * Request body carrying only a username for a password request.
 */
package de.tallator.bibflirt.models

class ModelPostRequestPassword(val username: String)
