package com.unity3d.mediation;

/**
 * Stand-in for com.unity3d.mediation.LevelPlayConfiguration: handed to a successful init.
 */
public class LevelPlayConfiguration {
}
