/*
 * Declares an empty package-private abstract class with no members.
 */
package com.netease.mobidroid;

abstract class TrackerBase {
}
