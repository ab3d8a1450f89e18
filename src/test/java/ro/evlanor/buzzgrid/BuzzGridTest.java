/*
 * Checks that BuzzGrid.shuffle can produce every ordering of a small vector.
 */
package ro.evlanor.buzzgrid;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The shared functions that lay out a level.
 */
public class BuzzGridTest {

	@Test
	public void shuffle_gives_every_order() {
		Vector orders = new Vector();
		for ( int n = 0; n < 600; n++ ) {
			Vector v = new Vector();
			for ( int i = 0; i < 3; i++ ) v.addElement(new Integer(i));
			BuzzGrid.shuffle(v);
			if ( !orders.contains(v.toString()) ) orders.addElement(v.toString());
		}
		// Three elements have 3! = 6 orders, and 600 shuffles should reach each one.
		assertEquals(6, orders.size());
	}

}
