/*
 * Tests a slider built by the dialog helper and how prompt, confirmation and link figures paint
 * their text at different widths. Each figure test paints into an off-screen image through a
 * graphics wrapper that records every string passed to drawText, then checks whether the full text
 * is among them.
 */
package com.ibm.nlutools.designer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.designer.figures.ConfirmationFigure;
import com.ibm.nlutools.designer.figures.EditableFigure;
import com.ibm.nlutools.designer.figures.LinkFigure;
import com.ibm.nlutools.designer.figures.PromptFigure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.junit.Test;

/**
 * A slider made by the dialog helper, the grammar row that prompt and confirmation figures
 * shorten to their width, and the text of a link figure.
 */
public class DialogAndFigureTest {

	@Test
	public void aSliderRangeAboveTheDefaultMaximumKeepsItsMinimum() {
		Shell shell = new Shell(Display.getDefault());
		try {
			// The expected range 150 to 300 lies wholly above the SWT slider's default maximum of
			// 100; the asserts check that the minimum, the maximum and the selection 200 all come
			// through.
			Slider slider = new BasicDialog(shell).createSlider(shell, false, 150, 300, 1, 10, 10, 200, null, 0);
			assertEquals(150, slider.getMinimum());
			assertEquals(300, slider.getMaximum());
			assertEquals(200, slider.getSelection());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aGrammarShortenedToANarrowFigureIsWholeOnceItIsWidened() {
		String grammar = "builtin:currency?locale=en-US;precision=2";
		EditableFigure[] figures = { new PromptFigure(), new ConfirmationFigure() };
		((PromptFigure) figures[0]).setParams("Amount?", "p10", "", grammar, "", "");
		((ConfirmationFigure) figures[1]).setParams("Is that right?", "c10", "", grammar, "", "");
		for (int i = 0; i < figures.length; i++) {
			// At 120 pixels the grammar must not be drawn whole; at 800 it must be, and the list
			// of drawn strings serves as the failure message.
			assertFalse(paint(figures[i], 120).contains(grammar));
			List drawn = paint(figures[i], 800);
			assertTrue(drawn.toString(), drawn.contains(grammar));
		}
	}

	@Test
	public void aLinkNarrowerThanItsMarginsPaintsNoText() {
		LinkFigure link = new LinkFigure();
		link.setParams("Billing");
		// Passes only if an empty string is among the drawn texts, so at 15 pixels the link still
		// draws text, but with nothing in it.
		assertTrue(paint(link, 15).contains(""));
	}

	@Test
	public void aLinkTextShortenedToANarrowFigureIsWholeOnceItIsWidened() {
		LinkFigure link = new LinkFigure();
		link.setParams("Billing and payments");
		assertFalse(paint(link, 60).contains("Billing and payments"));
		assertTrue(paint(link, 800).contains("Billing and payments"));
	}

	/** Paints the figure at the given width and returns the strings drawn. */
	private static List paint(Figure figure, int width) {
		final List drawn = new ArrayList();
		figure.setFont(Display.getDefault().getSystemFont());
		figure.setBounds(new Rectangle(0, 0, width, 120));
		Image image = new Image(Display.getDefault(), 900, 200);
		GC gc = new GC(image);
		try {
			// Only drawText is overridden to record each string before drawing it, so text drawn
			// through other methods is not captured.
			figure.paint(new SWTGraphics(gc) {
				public void drawText(String s, int x, int y) {
					drawn.add(s);
					super.drawText(s, x, y);
				}
			});
		} finally {
			gc.dispose();
			image.dispose();
		}
		return drawn;
	}
}
