/*
 * Shows an HTML page from a URL in a read-only editor inside this scroll pane, and loads each
 * activated link into the same editor.
 */
package com.jhlabs.app;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A scrolling pane that shows an HTML page and follows its links.
 */
public class HtmlPane extends JScrollPane implements HyperlinkListener {
	private JEditorPane html;

	public HtmlPane(URL url) throws IOException {
		if (url == null)
			throw new IOException("No page to show");
		html = new JEditorPane(url);
		html.setEditable(false);
		html.addHyperlinkListener(this);
		setViewportView(html);
	}

	public void hyperlinkUpdate(HyperlinkEvent event) {
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				// Entered and exited link events are ignored; a page that fails to load leaves the
				// current one shown and beeps.
				html.setPage(event.getURL());
			} catch (IOException e) {
				getToolkit().beep();
			}
		}
	}
}
