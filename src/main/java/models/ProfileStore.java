package models;

/** The device profile kept beside the SDK app id. */
public class ProfileStore {
}
