/*
 * Stand-in for the AdColony mediation adapter (an ad service, not rebuilt): only its class is used.
 */
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
