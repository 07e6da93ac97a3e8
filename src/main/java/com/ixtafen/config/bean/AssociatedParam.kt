/*
 * Pairs a mutable long array with a JSON object.
 */
package com.ixtafen.config.bean

import org.json.JSONObject

data class AssociatedParam(var array: LongArray, val json: JSONObject)
