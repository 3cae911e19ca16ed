package com.britedex.forwarder.data

import java.util.UUID

/** New unique rule id (a random UUID without dashes). */
fun newRuleUid(): String = UUID.randomUUID().toString().replace("-", "")
