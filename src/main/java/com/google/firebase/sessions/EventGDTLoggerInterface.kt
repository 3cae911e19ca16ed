package com.google.firebase.sessions

/** Helper class abstracting logging. */
internal interface EventGDTLoggerInterface { fun log(sessionEvent: SessionEvent) }
