package com.lordevio.core.filter.repository

/**
 * The filter component the app graph provides (App.getFilterRepository); no screen reads from it yet.
 */
class FilterRepository
