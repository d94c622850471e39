/*
 * Abstract base class that declares no members or behavior.
 */
package com.obbedex.vending.installing;

public abstract class ApkInstallerBase{
}
