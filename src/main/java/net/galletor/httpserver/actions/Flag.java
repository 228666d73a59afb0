/*
 * Holds two boolean fields, result and finished, both starting false.
 */
package net.galletor.httpserver.actions;

class Flag
{
	boolean result = false;
	boolean finished = false;
}
