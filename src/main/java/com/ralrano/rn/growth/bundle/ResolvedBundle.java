package com.ralrano.rn.growth.bundle;

/** The bundle the growth page loads: its version, its path ("assets://..." or a file) and whether it was downloaded. */
public final class ResolvedBundle {
    public final String version;
    public final String path;
    public final boolean remote;

    public ResolvedBundle(String version, String path, boolean remote) {
        this.version = version;
        this.path = path;
        this.remote = remote;
    }
}
