package com.britedex.forwarder.network

import com.britedex.forwarder.data.Integration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The integrations that the backend offers, as last loaded. */
class IntegrationsRepository(private val api: ApiClient) {
    private val _list = MutableStateFlow<List<Integration>>(emptyList())
    val list: StateFlow<List<Integration>> = _list.asStateFlow()

    /** Loads the list again; a failed load keeps the last one and returns false. */
    suspend fun refresh(): Boolean = runCatching { api.integrations() }.onSuccess { _list.value = it }.isSuccess
}
