// Stand-in for the AWS Android SDK's region names (AAR only): the one region called.
package com.amazonaws.regions;

public enum Regions {
    US_WEST_2
}
