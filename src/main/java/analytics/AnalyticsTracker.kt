package analytics

/** The tracker the store records purchases with: the attribution manager Koin holds. */
typealias AnalyticsTracker = attribution.AttributionManager
