/*
 * Panel listing the application's colormaps, with a File menu to load, save, add, duplicate,
 * remove and edit them. Each action changes the application's colormap collection and then selects
 * entries through the list model's current size. Each cell is drawn with a ColormapIcon cached per
 * colormap in icons. Icons of removed colormaps are pushed on iconStack and reused for the next
 * colormap that needs one. Selecting an entry fires a "colormap" property change, and editing
 * opens a GradientEditor that listens to the application until its frame closes.
 */
package com.jhlabs.ie;

import com.jhlabs.app.AppInternalFrame;
import com.jhlabs.app.DoubleClickAdapter;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.Gradient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ColormapChooser extends JPanel implements ActionListener, ListSelectionListener {
    /**
     * When a gradient editor frame closes, detaches the editor from the application's property
     * changes and rebuilds the edited gradient's cached icon so the list shows the edits.
     */
    static class CloseListener extends InternalFrameAdapter {
        private ColormapChooser chooser;

        CloseListener(ColormapChooser chooser) {
            this.chooser = chooser;
        }

        public void internalFrameClosing( InternalFrameEvent event ) {
            // doEdit adds the editor as the first component of the content pane; a frame holding
            // anything else is ignored.
            Component c = ((JInternalFrame)event.getSource()).getContentPane().getComponent(0);
            if (c instanceof GradientEditor) {
                chooser.application.removePropertyChangeListener((GradientEditor)c);
                Gradient gradient = ((GradientEditor)c).getGradient();
                ColormapIcon icon = (ColormapIcon)chooser.icons.get(gradient);
                if (icon != null)
                    icon.rebuild();
                chooser.list.repaint();
            }
        }
    }

    /**
     * Draws each colormap as its cached icon with no text, creating or reusing an icon the first
     * time a colormap is drawn.
     */
    static class ColormapCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {
        private ColormapChooser chooser;

        public ColormapCellRenderer(ColormapChooser chooser) {
            this.chooser = chooser;
            setOpaque(true);
            setPreferredSize(new Dimension(128, 16));
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            ColormapIcon icon = (ColormapIcon)chooser.icons.get(value);
            if (icon == null) {
                // An icon freed by doRemove is reused before a new 128x16 one is allocated.
                if (chooser.iconStack.size() != 0) {
                    icon = (ColormapIcon)chooser.iconStack.pop();
                    icon.setColormap((Colormap)value);
                } else {
                    icon = new ColormapIcon((Colormap)value, 128, 16);
                }
                chooser.icons.put(value, icon);
            }
            // The icon goes in as the value so the default renderer applies selection and focus
            // styling around it; the text is cleared afterwards.
            super.getListCellRendererComponent(list, icon, index, isSelected, cellHasFocus);

            setText(null);
            return this;
        }

    }

	public ColormapChooser(ImageApplication app) {
		this.application = app;

		setLayout(new BorderLayout());

		// icons maps each displayed colormap to its icon, and iconStack pools icons taken from
		// removed colormaps.
		icons = new Hashtable();
		iconStack = new Stack();

		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("File");
		bar.add(menu);
		menu.add(loadItem = new JMenuItem("Load"));
		menu.add(saveItem = new JMenuItem("Save..."));
		menu.addSeparator();
		menu.add(newItem = new JMenuItem("New"));
		menu.add(duplicateItem = new JMenuItem("Duplicate"));
		menu.add(removeItem = new JMenuItem("Remove"));
		menu.addSeparator();
		menu.add(editItem = new JMenuItem("Edit"));
		loadItem.addActionListener(this);
		saveItem.addActionListener(this);
		newItem.addActionListener(this);
		duplicateItem.addActionListener(this);
		removeItem.addActionListener(this);
		editItem.addActionListener(this);
		add(bar, BorderLayout.NORTH);

		list = new JList(app.getColormaps());
		scrollPane = new JScrollPane(list);
		add(scrollPane, BorderLayout.CENTER);
		list.setCellRenderer(new ColormapCellRenderer(this));
        list.setBackground(Color.white);
		list.getSelectionModel().addListSelectionListener(this);
		// actionPerformed also accepts the list itself as an event source and treats it like Edit.
		new DoubleClickAdapter(this, list);

		setSize(getPreferredSize().width, 200);
	}

	public void stateChanged(ChangeEvent e) {
	}

	public void valueChanged(ListSelectionEvent e) {
		Colormap old = colormap;
		// Null when the selection is empty.
		colormap = (Colormap)list.getSelectedValue();
		firePropertyChange("colormap", old, colormap);
		// The Remove item is enabled while anything is selected.
		removeItem.setEnabled(colormap != null);
	}

	/**
	 * Reads one serialized object and, if it is an Object[], appends each Colormap element to the
	 * application's colormaps; other elements and non-array objects are skipped. The stream is
	 * closed in every case, and ClassNotFoundException is rethrown as an IOException carrying its
	 * message.
	 */
	public void loadColormaps(InputStream stream) throws IOException {
		try {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(stream)) {
				// Every class named in the stream is checked here before any object of it is
				// built, so a class outside the accepted set fails the whole read with
				// InvalidClassException.
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> c = super.resolveClass(desc);
					if (!isColormapClass(c))
						throw new InvalidClassException(desc.getName(), "Unexpected class in colormap file");
					return c;
				}
			};
			Object object = in.readObject();
			if (object instanceof Object[]) {
			    Object[] objects = (Object[])object;
			    for (int i = 0; i < objects.length; i++)
			        if (objects[i] instanceof Colormap)
			            application.getColormaps().addElement(objects[i]);
			}
			in.close();
		} catch (ClassNotFoundException e) {
			throw new IOException(e.getMessage());
		} finally {
			stream.close();
		}
	}

	/**
	 * Strips array levels and accepts a primitive, Object, String, any Colormap type or any class
	 * in Colormap's package. For example, Colormap[][] reduces to Colormap and passes. Object must
	 * pass because doSave writes an Object[].
	 */
	private static boolean isColormapClass(Class<?> c) {
		while (c.isArray())
			c = c.getComponentType();
		if (c.isPrimitive() || c == Object.class || c == String.class)
			return true;
		if (Colormap.class.isAssignableFrom(c))
			return true;
		Package p = c.getPackage();
		// A class whose getPackage returns null is rejected.
		return p != null && p.getName().equals(Colormap.class.getPackage().getName());
	}

	/**
	 * The whole array is read before any entry is added, so a failed read, including a rejected
	 * class, adds nothing and shows one dialog.
	 */
	private void doLoad() {
		File file;
		file = application.getFileToOpen();
		if (file != null) {
			try {
			    loadColormaps(new FileInputStream(file));
			} catch (Exception e) {
				JOptionPane.showMessageDialog( application.getFrame(), "Can't read file", "Error", JOptionPane.ERROR_MESSAGE );
			}
		}
	}

	/**
	 * Writes the whole collection as one Object[], the shape loadColormaps expects.
	 */
	private void doSave() {
		File file;
		file = application.getFileToSave();
		if (file != null) {
			try (FileOutputStream os = new FileOutputStream(file)) {

				// Write the object list
				ObjectOutputStream o = new ObjectOutputStream(new BufferedOutputStream(os));
				o.writeObject(application.getColormaps().toArray());
				// Closing the object stream flushes its buffer into the file, and
				// try-with-resources then closes the file stream again.
				o.close();
			} catch (IOException e) {
				JOptionPane.showMessageDialog( application.getFrame(), "Can't save file", "Error", JOptionPane.ERROR_MESSAGE );
			}
		}
	}

	/**
	 * Appends a default Gradient, then selects and scrolls to the last index, which holds the new
	 * entry.
	 */
	private void doNew() {
		application.getColormaps().addElement(new Gradient());
		int index = list.getModel().getSize() - 1;
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}

	private void doDuplicate() {
		Object object = list.getSelectedValue();
		// Only a Gradient can be copied; other colormaps are left alone, as in doEdit.
		if (object instanceof Gradient) {
			// The copy is appended at the end of the list, not next to the original.
			application.getColormaps().addElement(((Gradient)object).clone());
			int index = list.getModel().getSize() - 1;
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
		}
	}

	/**
	 * Keeps the selection at the same position, clamped to the new last index; e.g. removing index
	 * 4 of 5 entries selects index 3.
	 */
	private void doRemove() {
		Object object = list.getSelectedValue();
		if (object != null) {
			int index = list.getLeadSelectionIndex();
			application.getColormaps().removeElement(object);
            // The removed colormap's icon is pooled for the renderer, and its map entry is dropped
            // so icons holds only listed colormaps.
            ColormapIcon icon = (ColormapIcon)icons.get(object);
            if (icon != null)
                iconStack.push(icon);
			icons.remove(object);

			int end = list.getModel().getSize() - 1;
			if (index > end)
				index = end;
			list.setSelectedIndex(index);
			list.ensureIndexIsVisible(index);
		}
	}

	/**
	 * Only a Gradient opens an editor. Its frame goes in the desktop's modal layer at (100,100),
	 * and the editor is registered as a listener of the application, which CloseListener undoes on
	 * close.
	 */
	private void doEdit() {
		Object object = list.getSelectedValue();
		if (object instanceof Gradient) {
			GradientEditor editor = new GradientEditor((Gradient)object);
			JInternalFrame f = new AppInternalFrame("Gradient", false, true, false, true);
			f.getContentPane().add(editor);
			f.setLocation(100,100);
			application.getDesktopPane().add(f, JLayeredPane.MODAL_LAYER);
			f.pack();
			f.setVisible(true);
			f.addInternalFrameListener(new CloseListener(this));
			application.addPropertyChangeListener(editor);
		}
	}

	/**
	 * Dispatches on the identity of the event source.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == loadItem)
			doLoad();
		else if (source == saveItem)
			doSave();
		else if (source == newItem)
			doNew();
		else if (source == duplicateItem)
			doDuplicate();
		else if (source == removeItem)
			doRemove();
		else if (source == editItem || source == list)
			doEdit();
	}

	/**
	 * The colormap last recorded by valueChanged, or null when nothing is selected.
	 */
	public Colormap getColormap() {
		return colormap;
	}

	private ImageApplication application;
	private JList list;
	private JScrollPane scrollPane;
	private Colormap colormap;
	private JMenuItem loadItem, saveItem, newItem, duplicateItem, removeItem, editItem;
	private Hashtable icons;
	private Stack iconStack;

}
