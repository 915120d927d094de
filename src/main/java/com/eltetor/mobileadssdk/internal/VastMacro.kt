package com.eltetor.mobileadssdk.internal

/**
 * Each constant is spelled as its VAST macro. Renaming one changes its name() and valueOf()
 * lookups, and reordering changes ordinal values.
 */
enum class VastMacro {
    // Cache-busting macro
    CACHEBUSTING,

    // Timestamp macro
    TIMESTAMP,

    // Video Content playhead macro
    CONTENTPLAYHEAD,

    // Universal Ad ID macro
    UNIVERSALADID,

    // Identifier for advertising macro
    IFA,

    // Identifier for advertising type macro
    IFATYPE,

    // Device longitude and latitude macro
    LATLONG,

    // App Bundle macro
    APPBUNDLE,

    // Page URL macro
    PAGEURL,

    // API Frameworks macro
    APIFRAMEWORKS,

    // Click Type macro
    CLICKTYPE,

    // VAST Extensions macro
    EXTENSIONS,

    // Media MIME Type macro
    MEDIAMIME,

    // OMID partner macro
    OMIDPARTNER,

    // Player capabilities macro
    PLAYERCAPABILITIES,

    // VAST versions macro
    VASTVERSIONS,

    // Verification Vendors macro
    VERIFICATIONVENDORS,

    // Ad play-head macro
    ADPLAYHEAD,

    // Serving ID macro
    ADSERVINGID,

    // Asset URI macro
    ASSETURI,

    // Inventory state macro
    INVENTORYSTATE,

    // Player size macro
    PLAYERSIZE,

    // Player state macro
    PLAYERSTATE,

    // Pod sequence macro
    PODSEQUENCE,

    // X,Y click position macro
    CLICKPOS,

    // Error code macro
    ERRORCODE,

    // Reason code macro
    REASON,

    // Limit ad tracking macro
    LIMITADTRACKING
}
