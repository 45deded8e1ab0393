/*
 * Holds fixed build metadata as string constants: revision numbers, repository time, build time,
 * build host, branch and source location, with nothing computed at run time.
 */
package com.sun.build;

/**
 *  contains the revision, branch, 
 *  svn source location and build time, etc.
 *
 */
public class BuildInfo {

    /**
     * These static final String literals are inlined into callers at compile time, so callers see
     * new values only after recompiling.
     */
    public static final String revision = "43987";
    public static final String last_changed_rev = "43986";
    public static final String svn_date = "2009-04-14 00:17:00 -0700 (Tue, 14 Apr 2009)";
    public static final String build_date = "Tue Apr 14 01:35:27 PDT 2009";
    public static final String build_host = "buildhost-01.example";
    public static final String branch = "dti_3.0";
    public static final String svn_src = "http://svn.example/svnht/platform/hotamale/branches/dti_3.0";

}
