/*
 * Holds one membership plan: fees and validity as strings, and content, terms and importants as
 * string lists.
 */
package com.zendalia.pojo

/**
 * All properties are mutable and nullable, and only isSelected has a non-null default, false.
 */
data class MempershipPojo(
    var subcatId: Int? = null,
    var name: String? = null,
    var membershipid: String? = null,
    var total_fee: String? = null,
    var monthly_fee: String? = null,
    var annual_fee: String? = null,
    var totalvalidity: String? = null,
    var ProofQualification: String? = null,
    var content: ArrayList<String>? = null,
    var isSelected: Boolean? = false,
    var terms: ArrayList<String>? = null,
    var importants: ArrayList<String>? = null
)
