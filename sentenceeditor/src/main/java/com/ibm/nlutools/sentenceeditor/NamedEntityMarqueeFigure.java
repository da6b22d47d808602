package com.ibm.nlutools.sentenceeditor;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RectangleFigure;

/**
 * The blinking selection marquee of the named entity page, drawn like the parse tree page's one.
 */
class NamedEntityMarqueeFigure extends RectangleFigure {

  private final NamedEntityPage page;

  private long blinkStart = -1;

  private int blinkDelay = 400;

  NamedEntityMarqueeFigure(NamedEntityPage page) {
    this.page = page;
  }

  public void paint(Graphics g) {
    long currentTime = System.currentTimeMillis();
    if (blinkStart == -1)
      blinkStart = currentTime;
    // The marquee shows for the first 400 ms of every 800 ms after the first paint. For example,
    // at 1000 ms, 1000 % 800 = 200, so it is drawn.
    if ((currentTime - blinkStart) % (blinkDelay * 2) > blinkDelay)
      return;
    g.setForegroundColor(ColorConstants.red);
    g.setXORMode(true);
    super.paint(g);
  }
}
