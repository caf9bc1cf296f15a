package com.lordevio.core.filter.repository

/**
 * The filter component the app graph provides (App.getFilterComponent); no screen reads from it yet.
 */
class FilterRepository
