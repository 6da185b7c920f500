/*
 * A panel that shows a PaletteGrid under a File menu with Load and Save items. Load asks the
 * application for a file, reads up to 256 colours from it, and replaces the grid's palette. Save
 * writes the grid's palette back in the same one-colour-per-line text form. Both report failure
 * with an error dialog and otherwise leave the grid unchanged.
 */
package com.jhlabs.ie;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class PaletteColorChooser extends JPanel implements ActionListener {
  private ImageApplication application;
  public  PaletteGrid  paletteGrid;
  private JMenuItem    loadItem, saveItem;

  public PaletteColorChooser(ImageApplication app) {
    this.application  = app;
    JMenuBar menuBar;
    JMenu    m;
    
    // Layout panel
    setLayout(new BorderLayout());
    
    // Create menu bar
    menuBar = new JMenuBar();
    m = new JMenu("File");
    menuBar.add(m);
    m.add(loadItem = new JMenuItem("Load"));
    m.add(saveItem = new JMenuItem("Save..."));
    loadItem.addActionListener(this);
    saveItem.addActionListener(this);
    add(menuBar, BorderLayout.NORTH);
    
    // Show palette grid
    add(paletteGrid = new PaletteGrid(), BorderLayout.CENTER);
  }

  /**
   * Reads lines until 256 colours have been taken or the input ends. Each line needs at least
   * three whitespace-separated integers, and extra tokens are ignored. A line with fewer tokens or
   * a non-number is skipped and not counted. The result is trimmed to the count, so an empty file
   * gives a zero-length array.
   */
  public Color[] parsePalette(BufferedReader in) throws IOException {
    int    i = 0;
    Color[] palette = new Color[256];
    String line;
    
    while (i < palette.length && (line = in.readLine()) != null) {
      StringTokenizer tokens = new StringTokenizer(line);
      try {
        // Masking keeps the low eight bits, so 300 becomes 44 and -1 becomes 255.
        int r = Integer.parseInt(tokens.nextToken()) & 255;
        int g = Integer.parseInt(tokens.nextToken()) & 255;
        int b = Integer.parseInt(tokens.nextToken()) & 255;
        // The alpha byte is set to 255, so every loaded colour is opaque.
        palette[i] = new Color((255 << 24) | (r << 16) | (g << 8) | b);
        i++;
      } catch (NumberFormatException nfe) {
      } catch (NoSuchElementException nsee) {
      }
    }
    Color pal[] = new Color[i];
    System.arraycopy(palette, 0, pal, 0, i);
    return pal;
  }
  
  private void doLoad() {
    File file = application.getFileToOpen();
    if (file == null) return;    
    // try-with-resources closes the reader on every path. Any exception, including one from
    // setPalette, shows the same message, and the grid keeps its old palette.
    try (BufferedReader in = new BufferedReader(new FileReader(file))) {
      Color pal[] = parsePalette(in);
      paletteGrid.setPalette(pal);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(application.getFrame(), "Can't read file",
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Writes one line per colour as red, green and blue separated by single spaces, the form
   * parsePalette reads back; alpha is not written.
   */
  private void doSave() {
    File file = application.getFileToSave();
    if (file == null) return;
    try {
      PrintWriter out = new PrintWriter(new FileWriter(file));
      Color colors[] = paletteGrid.getPalette();
      for (int i = 0; i < colors.length; i++) {
        int c = colors[i].getRGB();
        out.println(((c >> 16) & 255) + " " +
                    ((c >> 8) & 255) + " " +
                    (c & 255));
      }
      out.close();
      // PrintWriter keeps its errors to itself until asked.
      if (out.checkError())
        throw new IOException("Can't save file");
    } catch (IOException ioe) {
      JOptionPane.showMessageDialog(application.getFrame(), "Can't save file",
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void actionPerformed(ActionEvent ev) {
    Object source = ev.getSource();
    if (source == loadItem) {
      doLoad();
    } else if (source == saveItem) {
      doSave();
    }
  }
}
