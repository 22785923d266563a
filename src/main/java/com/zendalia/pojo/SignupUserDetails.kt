/*
 * Holds a signup user's name, email, phone, birthday and token as nullable strings that default to
 * null.
 */
package com.zendalia.pojo

data class SignupUserDetails(
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var countryCode: String? = null,
    var mobile: String? = null,
    var birthDay: String? = null,
    var token: String? = null
)
