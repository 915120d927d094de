package app.vast;

import java.net.URL;

/**
 * Describes a verification script by vendor, URL and parameters.
 *
 */
public final class VerificationScript {
    public final String vendor;
    public final URL url;
    public final String parameters;

    /**
     * Constructs the description of the given script.
     *
     * @param vendor     Vendor of the script.
     * @param url        The URL of the script.
     * @param parameters Parameters for the script.
     */
    public VerificationScript(String vendor, URL url,
                              String parameters) {
        // No validation: every argument, null included, is stored as given.
        this.vendor = vendor;
        this.url = url;
        this.parameters = parameters;
    }
}
