/*
 * Builds the tool palette: it instantiates each tool class named in the "tools" string-list
 * property, falling back to the default list shown, and adds one toggle button per tool to a
 * two-column grid. A hashtable maps each button to its tool, and the shared ButtonGroup keeps only
 * one button selected; pressing a button makes its tool the application's current tool. A double
 * click on a button opens the customizer for the application's current tool. Under the buttons sit
 * a spacer and a ColorPatches panel, and the dropper and arrow tools are kept in public fields.
 */
package com.jhlabs.ie;

import com.jhlabs.app.SuperGridLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * The toolBox panel
 */
class Toolbox extends JPanel implements ActionListener {
    private ImageApplication application;

    private JPanel toolButtons;

    private ButtonGroup toolGroup;

    private Hashtable tools;

    public ColorPatches colorPatches;

    public Tool dropperTool;

    public Tool arrowTool;

    /**
     * Attached to each tool button; it acts on the application's current tool, which the first
     * click of the double click has already set through actionPerformed.
     */
    static class ToolDoubleClickAdapter extends MouseAdapter {
        private Toolbox toolbox;

        private Component component;

        private int lastX, lastY;

        public ToolDoubleClickAdapter(Toolbox toolbox, Component component) {
            this.toolbox = toolbox;
            this.component = component;
            component.addMouseListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            int x = event.getX(), y = event.getY();

            // The second click must land on exactly the same pixel as the previous click; lastX
            // and lastY start at 0 and are updated on every click.
            if ((event.getClickCount() == 2) && (x == lastX) && (y == lastY)) {
                Tool tool = toolbox.application.getTool();
                toolbox.application.showToolCustomizer(tool);
            }
            lastX = x;
            lastY = y;
        }

    }

    /**
     * Zero margin lets the icon fill the small button.
     */
    protected Insets noInsets = new Insets(0, 0, 0, 0);

    /**
     * Constructor
     *
     * @param appl The Image Editor
     */
    public Toolbox(ImageApplication appl) {
        application = appl;

        setBorder(BorderFactory.createRaisedBevelBorder());

        toolGroup = new ButtonGroup();
        setLayout(new SuperGridLayout(3, 1));
        toolButtons = new JPanel();
        toolButtons.setLayout(new GridLayout(0, 2));

        tools = new Hashtable();
        // Each name is passed to Beans.instantiate with a null class loader, which uses the system
        // class loader.
        String toolNames[] = application.getStringListProperty("tools", "ArrowTool,SelectAreaTool,PanTool,ZoomTool,DropperTool,FillTool,PencilTool,LineTool,RectTool,OvalTool,TextTool");
        if (toolNames != null)
            for (int i = 0; i < toolNames.length; i++) {
                // A name that cannot be loaded, or whose object is not a Tool, has its stack trace
                // printed and is skipped, so the remaining tools still load.
                try {
                    Tool tool = (Tool) Beans.instantiate(null, toolNames[i]);
                    makeToolBoxButton(tool, toolNames[i]);

                    // If the list names more than one dropper or arrow tool, the last one wins.
                    if (tool instanceof DropperTool)
                        dropperTool = tool;
                    else if (tool instanceof ArrowTool)
                        arrowTool = tool;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        add(toolButtons);
        add(Box.createVerticalStrut(8));
        colorPatches = new ColorPatches(appl);
        Container colorBox = new JPanel();
        add(colorBox);
        colorBox.add(colorPatches);
    }

    protected void makeToolBoxButton(Tool tool, String name) {
        JToggleButton button;

        // The package prefix is dropped for the icon lookup: "a.b.PencilTool" becomes
        // "PencilTool", and the icon is then found as "PencilTool.gif" relative to the tool's
        // class.
        int i = name.lastIndexOf('.');
        if (i != -1)
            name = name.substring(i + 1);

        // A missing icon resource makes getResource return null, and the ImageIcon constructor
        // then throws, so the button falls back to showing the name as text.
        try {
            ImageIcon icon = new ImageIcon(tool.getClass().getResource(name + ".gif"));
            button = new JToggleButton(icon);
        } catch (Exception e) {
            button = new JToggleButton(name);
        }

        // SelectAreaTool starts out selected and is installed as the application's tool during
        // construction.
        if (tool instanceof SelectAreaTool) {
            button.setSelected(true);
            application.setTool(tool);
        }
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setBorderPainted(true);
        button.setFocusPainted(false);
        button.setMargin(noInsets);

        button.setToolTipText(tool.getToolTipText());

        button.addActionListener(this);

        button.setSize(24, 24);

        toolButtons.add(button);
        toolGroup.add(button);
        // The button is the key because actionPerformed looks tools up by the event source.
        tools.put(button, tool);

        new ToolDoubleClickAdapter(this, button);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        Tool tool;

        // Sources that are not tool buttons find no entry and are ignored.
        if ((tool = (Tool) tools.get(source)) != null) {
            application.setTool(tool);
        }
    }

}
