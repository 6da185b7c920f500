/*
 * Toolbox is a panel with three rows: a two-column grid of tool toggle buttons, a vertical spacer,
 * and the color patches. Each tool is built from a class name in the "tools" property, or from the
 * default list, using Beans.instantiate. Each button is stored in a Hashtable mapped to its Tool.
 * actionPerformed uses that table to make a clicked button's tool the application's current tool.
 * A ToolDoubleClickAdapter on each button opens the customizer for the current tool.
 */
package com.belrivio.ie;

import com.belrivio.app.SuperGridLayout;
import com.sun.java.swing.AbstractButton;
import com.sun.java.swing.BorderFactory;
import com.sun.java.swing.Box;
import com.sun.java.swing.ButtonGroup;
import com.sun.java.swing.ImageIcon;
import com.sun.java.swing.JPanel;
import com.sun.java.swing.JToggleButton;
import com.sun.java.swing.SwingConstants;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.util.Hashtable;

class Toolbox extends JPanel implements ActionListener {
    /**
     * dropperTool and arrowTool hold the tools whose classes are DropperTool and ArrowTool. Each
     * stays null if no such tool was built.
     */
    public ColorPatches colorPatches;
    public Tool dropperTool;
    public Tool arrowTool;

    private ImageApplication application;
    private ButtonGroup toolGroup;
    private JPanel toolButtons;
    /**
     * Maps each tool button to the Tool it selects.
     */
    private Hashtable tools;

    protected Insets noInsets = new Insets(0,0,0,0);

    public Toolbox(ImageApplication application) {
	this.application = application;
	setBorder(BorderFactory.createRaisedBevelBorder());
	toolGroup = new ButtonGroup();
	setLayout(new SuperGridLayout(3, 1));

	// tool buttons
	toolButtons = new JPanel();
	toolButtons.setLayout(new GridLayout(0, 2));
	tools = new Hashtable();

	String[] toolNames =
	    application.getStringListProperty
	    ("tools",
	     "ArrowTool,SelectAreaTool,PanTool,ZoomTool,DropperTool,"+
	     "FillTool,PencilTool,LineTool,RectTool,OvalTool,"+
	     "TextTool");

	if (toolNames != null) {
	    for (int i = 0; i < toolNames.length; i++) {
		// An exception from one name, whether in instantiation, the Tool cast or button building,
		// is printed and skipped, so the remaining tools still load.
		try {
		    Tool tool = (Tool) Beans.instantiate(null, toolNames[i]);
		    makeToolBoxButton(tool, toolNames[i]);
		    // If the list names more than one dropper or arrow tool, the last one built is kept.
		    if (tool instanceof DropperTool)
			dropperTool = tool;
		    else if (tool instanceof ArrowTool)
			arrowTool = tool;
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	add(toolButtons);

	// spacer
	add(Box.createVerticalStrut(8));

	// color patches
	colorPatches = new ColorPatches(application);
	JPanel patchPanel = new JPanel();
	add(patchPanel);
	patchPanel.add(colorPatches);
    }

    protected void makeToolBoxButton(Tool tool, String toolClassName) {
	// keep only the simple class name
	final String suffix = ".gif";
	// Only the part after the last dot names the icon. For example, "a.b.ArrowTool" looks for
	// "ArrowTool.gif" as a resource relative to the tool's class.
	int lastDot = toolClassName.lastIndexOf('.');
	if (lastDot != -1)
	    toolClassName = toolClassName.substring(lastDot+1);

	// make button
	AbstractButton b = null;
	// Any exception while building the icon gives a text button that shows the simple class name
	// instead.
	try {
	    ImageIcon icon = new
		ImageIcon(tool.getClass().getResource(toolClassName + suffix));
	    b = new JToggleButton(icon);
	}
	catch (Exception e) {
	    b = new JToggleButton(toolClassName);
	}
	// The SelectAreaTool button starts pressed, and that tool becomes the application's tool while
	// the buttons are still being built.
	if (tool instanceof SelectAreaTool) {
	    b.setSelected(true);
	    application.setTool(tool);
	}
	b.setHorizontalAlignment(SwingConstants.CENTER);
	b.setBorderPainted(true);
	b.setFocusPainted(false);
	b.setMargin(noInsets);
	b.setToolTipText(tool.getToolTipText());
	b.addActionListener(this);
	b.setSize(24,24);
	toolButtons.add(b);
	// The ButtonGroup keeps at most one tool button selected at a time.
	toolGroup.add(b);

	tools.put(b, tool);
	// The adapter registers itself on the button in its constructor, so no reference to it is kept
	// here.
	new ToolDoubleClickAdapter(this, b);
    }

    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	Tool tool = null;
	// Events from sources that are not in the table leave the current tool unchanged.
	if ((tool = (Tool) tools.get(source)) != null)
	    application.setTool(tool);
    }

    static class ToolDoubleClickAdapter extends MouseAdapter {
	private Toolbox toolbox;
	private Component component;
	private int lastX, lastY;

	public ToolDoubleClickAdapter(Toolbox toolbox, Component component) {
	    this.toolbox = toolbox;
	    this.component = component;
	    component.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
	    int x = e.getX(), y = e.getY();
	    // A customizer opens only when the second click lands on exactly the same pixel as the
	    // previous click. lastX and lastY start at 0. The tool shown is the application's current
	    // tool, not a lookup of this button.
	    if (e.getClickCount() == 2 &&
	        x == lastX && y == lastY) {
		Tool tool = toolbox.application.getTool();
		toolbox.application.showToolCustomizer(tool);
	    }
	    lastX = x; lastY = y;
	}
    }
}
