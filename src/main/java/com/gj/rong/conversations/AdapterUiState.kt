package com.gj.rong.conversations

/** What the list shows around its rows: a refresh or a load of older rows running, the empty view. */
data class AdapterUiState(val refreshing: Boolean, val loadingMore: Boolean, val empty: Boolean)
