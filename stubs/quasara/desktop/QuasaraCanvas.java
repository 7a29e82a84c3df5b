/*
 * Stand-in for quasara.desktop.QuasaraCanvas of the Quasara desktop (another program, not to be
 * had): plain stand-in, only so that the code runs. Appears only in QuasaraFrame's signatures.
 */
package quasara.desktop;

public class QuasaraCanvas
{
}
