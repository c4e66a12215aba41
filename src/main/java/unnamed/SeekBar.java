package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Seek bar field
 */

class SeekBar {
    
  // Constructor

  public SeekBar(VPlayer player, int xPos, int yPos, int length) {
    left = xPos;
    trackY = yPos;
    this.length = length;

    anchor = left;
    knobPos = left;
    prevKnob = knobPos;
    indicatorPos = left;
    prevIndicator = left;

    knobBounds.x = knobPos;
    knobBounds.y = trackY-8;
    knobBounds.width = 8;
    knobBounds.height = 16;
  }

  // Report that the mouse was moved

  public void reportMouseMove(int x, int y) {
    if(knobBounds.contains(x, y)) {
      hover = true;
    } else {
      hover = false;
    }
  }

  // Report that the mouse button was pressed
  
  public void reportMouseDown(int x, int y) {
    pressed = true;
	
    // record anchor point for dragged operations
    anchor = x;
    knobPos = x;
    prevKnob = knobPos;
    if(knobPos < left) {
      knobPos = left;
    }
    if(knobPos > left + length) {
      knobPos = left + length;
    }
    knobBounds.setLocation(knobPos, knobBounds.y);
  }
  
  // Report that the mouse button was released
  
  public void reportMouseUp(int x, int y) {
    pressed = false;
  }
  
  // Report that the mouse was dragged with the button pressed
  
  public void reportMouseDrag(int x, int y) {
    if(pressed) {
      dragged = true;
      dragOffset = x - anchor;

      knobPos = dragOffset + prevKnob;
      if(knobPos < left) {
        knobPos = left;
      }
      if(knobPos > left + length) {
        knobPos = left + length;
      }
      knobBounds.setLocation(knobPos, knobBounds.y);
    } else {
      dragged = false;
    }
  }
  
  public void moveKnob(int newPos) {
    prevKnob = knobPos;
    knobPos = left + newPos;
    if(knobPos < left) {
      knobPos = left;
    }
    if(knobPos > left + length) {
      knobPos = left + length;
    }
    knobBounds.setLocation(knobPos, knobBounds.y);
  }
  
  public void moveIndicator(int newPos) {
    prevIndicator = indicatorPos;
    indicatorPos = left + newPos;
    if(indicatorPos > left + length) {
      indicatorPos = left + length;
    }
  }


	
	
  // Draw the displaybar portion of the widget

  private void drawTrack() {
    graphics.setColor(Color.lightGray);
    graphics.drawLine(left, trackY, left+length, trackY);
    graphics.setColor(Color.gray);
    graphics.drawLine(left, trackY-1, left+length, trackY-1);
    graphics.setColor(Color.white);
    graphics.drawLine(left, trackY+1, left+length, trackY+1);
    graphics.setColor(new Color(90, 90, 90));
    graphics.drawLine(left, trackY, indicatorPos, trackY);
    graphics.setColor(Color.lightGray);
    graphics.fill3DRect(knobPos - 3, trackY-7, 7, 15, true);
  }

  // Paint the display portion of the graphic to the component
  
  public void paint(Graphics g) {
    graphics = g;
    drawTrack();
  }
  
  // Get the current position of the field

  public int getPos() {
    return knobPos;
  }
  
  // Return the field to the position passed as a parameter

  public void restorePos(int i) {
    anchor = i;
    knobPos = anchor;
    dragOffset = 0;
    prevKnob = knobPos;
    knobBounds.setLocation(knobPos, knobBounds.y);
  }

  private VPlayer player;
  boolean pressed, dragged, hover;
  int left, anchor, dragOffset;
  int trackY, knobPos, prevKnob, length, spare, indicatorPos, prevIndicator;
  private Graphics graphics;
  private Rectangle knobBounds = new Rectangle();
}
