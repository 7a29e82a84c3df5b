package quasara.plaf.kdx;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Look and Feel der quasara-Programme, auf Basis von Metal.
 */
public class KdxLookAndFeel extends MetalLookAndFeel {
	private static final long serialVersionUID = -4710458061826587154L;

	@Override
	public String getName() {
		// Only name, ID and description differ from Metal. Everything is still painted by Metal.
		return "Kdx";
	}

	@Override
	public String getID() {
		return "Kdx";
	}

	@Override
	public String getDescription() {
		return "quasara Look and Feel (Kdx)";
	}
}
