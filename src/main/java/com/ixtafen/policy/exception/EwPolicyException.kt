package com.ixtafen.policy.exception

/** Thrown when the policy SDK is set up incompletely (e.g. no policy account). */
class EwPolicyException(message: String) : RuntimeException(message)
