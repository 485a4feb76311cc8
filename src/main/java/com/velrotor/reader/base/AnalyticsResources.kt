package com.velrotor.reader.base

/**
 * The analytics part of the app's resources, one for the app, which the core graph hands to the screens
 * (BaseKtActivity); no screen reads anything from it yet.
 */
class AnalyticsResources
