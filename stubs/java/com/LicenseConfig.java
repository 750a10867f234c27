// Stand-in for com.LicenseConfig of the media SDK's licence setup, which no registry serves. It
// only holds the path of the licence file that the SDK is to read.
package com;

public class LicenseConfig {

    /** The licence file: a file name in the bundled licence folder, or an absolute path. */
    public static String licensePath = "license.licbag";
}
