package com.qo.android.quickword;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XCharacterProperties;

import unnamed.DocWriter;
import unnamed.DocumentChangeListener;
import unnamed.DocumentNode;
import unnamed.DocumentObserver;
import unnamed.DocxWriter;
import unnamed.ElementPath;
import unnamed.EncodingDialog;
import unnamed.FontEntry;
import unnamed.FontNames;
import unnamed.LoadAbortedException;
import unnamed.PathUtils;
import unnamed.StyleSheet;
import unnamed.TableCell;
import unnamed.TableElement;
import unnamed.TextElement;
import unnamed.TextRun;
import unnamed.TextWriter;
import unnamed.WordDocument;

/**
 * MVDocxAdapter is the presenter between the document model and the view.
 * It notifies the registered DocumentChangeListeners of changes to the
 * document and tracks the pending change of undo/redo operations.
 */
public class MVDocxAdapter implements DocumentObserver {

	protected Handler uiHandler;
	public WordDocument documentObject;
	public Charset charset;
	public String encoding;
	private boolean notifyEnabled = true;
	/**view object*/
	protected Quickword uiViewInterface;
	private ArrayList listeners;
	/**indicates the index of previous element*/
	private int prevIndex;
	/**indicates the index of current element*/
	private int currIndex;
	private ElementPath pendingPath;
	private long lastTime = 0;
	public int pageCount;
	public boolean readOnly = false;
	public volatile boolean aborted = false;

	/**
     * Initializes variables etc.
     */
	public MVDocxAdapter(){
		listeners = new ArrayList();
		pendingPath = null;
	}

	/**
     * Removes pending progress, redraw and action messages
     * and detaches the UI handler.
     */
	protected void removeUIHandler() {
		// Clears the progress and redraw messages that updateProgress and requestRedraw post, plus
		// the loaded message. The handler is dropped even if it was already null.
		if( uiHandler != null ) {
			uiHandler.removeMessages( Quickword.MSG_PROGRESS );
			uiHandler.removeMessages( Quickword.MSG_REDRAW );
			uiHandler.removeMessages( Quickword.MSG_LOADED );
		}
		uiHandler = null;
	}

	/**
	 * Walks the nested tables of the path and gives the cell
	 * that holds the last element of the path.
	 * @param aArgPath the ElementPath object
	 * @return TableCell
	 */
	private TableCell walkPath( ElementPath aArgPath ) {
		TableElement element = (TableElement)documentObject.getChild( aArgPath.getIndex( 0 ) );
		TableCell element2 = element.getCell(
				aArgPath.getRow( 0 ), aArgPath.getColumn( 0 )
				);
		// Every level but the last is a table inside a cell, and the last index addresses the
		// element inside the final cell. For depth 3 this loops once, for i = 1.
		for( int i = 1; i < aArgPath.getDepth() - 1; i++ ) {
			element = (TableElement)element2.getChild( aArgPath.getIndex( i ) );
			element2 = element.getCell(
					aArgPath.getRow( i ), aArgPath.getColumn( i )
					);
		}
		return element2;
	}

	/**
	 * Returns StyleSheet associated with the document model.
	 * @return StyleSheet
	 */
	public final StyleSheet getStyles() {
		return documentObject != null ? documentObject.styles : null;
	}

	/**
	 * This method walks through path to get the
	 * corresponding TextElement.
	 * @param aArgPath the ElementPath object
	 * @return the TextElement object
	 */
	public final TextElement getElement( ElementPath aArgPath ) {
		TextElement element;
		if( !aArgPath.isNested() ) {
			element = (TextElement)documentObject.getElementAt( aArgPath.getIndex( 0 ) );
		} else {
			element = (TextElement)walkPath( aArgPath ).getChild( aArgPath.getLastIndex() );
		}
		return element;
	}

	/**
	 * Resolves TableElement from path.
	 * @param aArgPath the path
	 * @return TableElement the property
	 */
	public final TableElement resolveProperty( ElementPath aArgPath ) {
		return PathUtils.findTable( aArgPath, documentObject );
	}

	/**
	 * method to fetch document.
	 *
	 * @return WordDocument
	 */
	public final WordDocument getDocumentObject() {
		return documentObject;
	}

	/**
	 * Finish state when encoding is declared.
	 */
	public final void finishWithEncoding(){

		final Quickword activity = Quickword.getInstance();

		Intent intent = null;
		// Without the dialog, the activity finishes with result 1, carrying a copy of its launch
		// intent plus the "encoding" extra.
		if (!activity.shouldShowEncodingDialog()) {
			final Intent originalIntent = activity.getIntent();
			intent = new Intent(originalIntent);
			intent.putExtra("encoding", encoding);
			activity.setResult(1, intent);
			activity.finish();

		} else {
			// let the user pick the encoding
			final EncodingDialog encodingDialog = new EncodingDialog(activity);
			encodingDialog.dialog.show();
		}

	}

	/**
	 * Notifies the listeners of the element at the given index.
	 *
	 * @param aArgIndex index of the element in the document
	 */
	@Override
	public final void onElementAdded( int aArgIndex ) {
		DocumentNode node = documentObject.getElementAt( aArgIndex );
		for ( final Iterator iterator = listeners.iterator() ; iterator.hasNext() ; ) {
			final DocumentChangeListener listener = (DocumentChangeListener) iterator.next();
			// A newly added element is reported with no previous node at path (index, 0).
			listener.onChange( null, new ElementPath( aArgIndex, 0 ), node );
		}
	}

	/**
	 * Sends a progress message to the UI handler.
	 *
	 * @param aArgProgress Integer specifying the current progress.
	 * @param aArgTotal Integer specifying the total.
	 */
	public final void updateProgress( int aArgProgress, int aArgTotal ) {
		int progress;
		// Read-only documents and a 0 of 0 call send no progress at all.
		if( readOnly || ( aArgProgress == 0 && aArgTotal == 0 ) ) {
			return;
		}
		// Percentage from progress and total, for example 50 of 200 gives 25. When progress
		// exceeds total the value is 101, and this also covers a total of 0 with nonzero progress,
		// so the division never sees zero.
		progress = aArgTotal >= aArgProgress ?
				( 100 * ( aArgProgress ) ) / aArgTotal : 101;
		Message message = Message.obtain();
		message.what = Quickword.MSG_PROGRESS;
		message.arg1 = progress;
		if (uiHandler != null) {
			uiHandler.sendMessage( message );
		}
	}

	/**
	 * Method that saves the document in the given file location.
	 * The location may contain a new name.
	 *
	 * @param aArgFileType Integer specifying the file type.
	 * @param aArgFile File to the new location.
	 */
	public final void saveAs( int aArgFileType, File aArgFile ) throws IOException {
		// Types are 0 docx, 1 doc and 2 plain text. Any other type still creates or truncates the
		// file and writes nothing.
		try (FileOutputStream fis = new FileOutputStream( aArgFile )) {
		switch( aArgFileType ) {
		case 0: {
			DocxWriter docx = new DocxWriter(Quickword.getInstance().getWriterConfig());
			documentObject.save(docx, fis);
			break;
		}
		case 1: {
			DocWriter docx = new DocWriter(Quickword.getInstance().getDocWriterConfig(), Quickword.getInstance().getWriterConfig());
			documentObject.save(docx, fis);
			break;
		}
		case 2: {
			TextWriter text = new TextWriter();
			documentObject.save(text, fis);
			break;
		}
		default:
			break;
		}
		}
	}

	/**
	 * Sets the UI handler that receives progress and redraw messages.
	 *
	 * @param handler The Handler reference.
	 */
	public final void setUiHandler( Handler handler ) {
		uiHandler = handler;
	}

	/**
	 * Adds the DocumentChangeListener object.
	 *
	 * @param listener The DocumentChangeListener object to add.
	 */
	public final void addListener( DocumentChangeListener listener ) {
		listeners.add( listener );
	}

	/**
     * Registers the fonts used in the ddx with the document's font table
     */
    private void registerFonts(TextElement ddx){
         if (documentObject.fontTable != null) {
             final List dccFonts = documentObject.fontTable.getFontNames();
             final List ddxFonts = ddx.getRuns();
             for (final TextRun textObject : ((List<TextRun>)ddxFonts)){
                 final XCharacterProperties characterProps = textObject.getCharacterProperties();
                 if (characterProps != null) {
                     final String[] fontNames = {
                         characterProps.getStringFontName(),
                         characterProps.getStringFontNameFe(),
                         characterProps.getStringFontNameOther(), 
                         characterProps.getStringFontNameBi()
                     };
                     // All four font slots of each run are checked. Empty, null, already listed
                     // and invalid names are skipped, and only the short name is added.
                     for (final String name : fontNames) {
                         if ( (name != null) 
                         	&& (name.length() > 0) 
                         	&&(!dccFonts.contains(name))
                     		&& (FontNames.isValidFontName(name))) {
                        	 // skip names that are not a plain font name
                             // get short name
                             final String fontShortName = FontNames.getShortName(name);
                             // register font
                             final FontEntry cLView = FontEntry.create(fontShortName);
                             documentObject.fontTable.addFont(cLView);
                         }
                     }
                 }
             }
         }
     }

	/**
	 * Sets Object in the document using position and status.
	 *
	 * @param path the ElementPath object
	 * @param ddx element to set
	 */
	public final void setElement( ElementPath path, TextElement ddx ) {
        // Mutation and listener calls happen under the same document lock, so listeners run while
        // it is held.
        synchronized (documentObject) {
        	// Fonts are registered before the element enters the document.
        	registerFonts(ddx);
            if ( path.isNested() ) {
                TableCell element = walkPath( path );
                element.setChild(path.getLastIndex(), ddx);
            } else {
                documentObject.setChild( path.getIndex( 0 ), ddx);
            }
            for ( final Iterator iterator = listeners.iterator() ; iterator.hasNext() ; ) {
                final DocumentChangeListener listener = (DocumentChangeListener) iterator.next();
                listener.onChange( null, path, ddx );
            }
        }
    }

    /**
     * Sets a TableElement to the document at position and status
     * specified by the path
     *
     * @param path the path
     * @param property TableElement to set
     */
    public final void setProperty( ElementPath path, TableElement property ) {
        synchronized (documentObject) {
            if (path.isNested()) {
                TableCell tab = walkPath(path);
                tab.setChild(path.getLastIndex(), property);
            } else {
                documentObject.setChild(path.getIndex(0), property);
            }
            for (final Iterator iterator = listeners.iterator() ; iterator.hasNext() ; ) {
                final DocumentChangeListener listener = (DocumentChangeListener) iterator.next();
                listener.onChange(null, path, property);
            }
        }
    }

	/**
	 * setter object for view object.
	 * @param uiviewinterface  corresponding view object
	 */
	public final void setUiViewInterface(Quickword uiviewinterface){
		uiViewInterface=uiviewinterface;
	}

	/**
	 * setter object for document object.
	 * @param ddt the corresponding document object
	 */
	public final void setDocumentObject(WordDocument ddt){
		this.documentObject=ddt;
	}

    /**
     * Notify an undo or redo operation that has happened in the document.
     */
	public final boolean notifyPendingChange() {
		if( pendingPath != null ) {
			DocumentNode prevNode = null;
			DocumentNode currNode = null;
			// An index of -1 skips the registry lookup. Listeners are called only if at least one
			// node is found, but the pending path is cleared either way.
			if( prevIndex != -1 ){
				prevNode =
					(DocumentNode)documentObject.getElementRegistry().lookup(
							Integer.valueOf( prevIndex )
					);
			}
			if( currIndex != -1 ){
				currNode =
					(DocumentNode)documentObject.getElementRegistry().lookup(
							Integer.valueOf( currIndex )
					);
			}
			if( prevNode != null || currNode != null ) {
				for( final Iterator iter = listeners.iterator(); iter.hasNext(); ) {
					DocumentChangeListener listener = (DocumentChangeListener)iter.next();
					listener.onChange( prevNode, pendingPath, currNode );
				}
			}
			pendingPath = null;
			return true;
		}
		return false;
	}

	/**
	 * Sends message to UI to invoke redraw.
	 */
	public final void requestRedraw() {
		if( !readOnly ) {
			// readOnly skips both the abort check and the redraw. Otherwise a caller stops with
			// LoadAbortedException once another thread sets aborted, and volatile makes that write
			// visible here.
			if( aborted ) {
				throw new LoadAbortedException();
			}
			if (uiHandler != null) {
				Message message = new Message();
				message.arg1 = 0;
				message.arg2 = 0;
				message.what = Quickword.MSG_REDRAW;
				uiHandler.sendMessage( message );
			}
		}
	}

	/**
	 * Sets ElementPath to pendingPath.
	 *
	 * @param path the ElementPath object
	 */
	public final void setPendingPath(ElementPath path) {
		pendingPath = path;
		TableElement property = resolveProperty(path);
		// Both indexes start as the table id, or -1 when the path resolves to no table.
		// replaceProperty then overwrites currIndex with the id of the replacement.
		prevIndex = property != null ? property.getId() : -1;
		currIndex = prevIndex;
	}

    /**
     * Replaces TextElement with the specified object.
     *
     * @param path the path
     * @param ddx the object
     */
    public final void replaceElement( ElementPath path, TextElement ddx ) {
    	synchronized (documentObject) {
            registerFonts (ddx);
            // The old element is read before replacement so that listeners get both the old and
            // the new node.
            TextElement prevNode = getElement( path );
            if ( path.isNested() ) {
                TableCell element = walkPath( path );
                element.replaceChild(path.getLastIndex(), ddx);
            } else {
                documentObject.replaceChild(path.getIndex( 0 ), ddx);
            }
            for ( final Iterator iterator = listeners.iterator() ; iterator.hasNext() ; ) {
                final DocumentChangeListener listener = (DocumentChangeListener) iterator.next();
                listener.onChange( prevNode, path, ddx );
            }
        }
    }

    /**
     * Replaces the TableElement with the specified object.
     *
     * @param path the path
     * @param property the object
     */
    public final void replaceProperty( ElementPath path, TableElement property ) {
    	synchronized( documentObject ) {
	        setPendingPath( path );
	        // Here the table sits one level above the last path level. Depth 3 walks only the cell
	        // at level 0 and replaces child index 1. Depth 2 or less replaces the top-level table
	        // at index 0.
	        if( path.getDepth() > 2 ) {
	        	TableCell element = ((TableElement)documentObject.getChild(
		            path.getIndex( 0 ) )).getCell( path.getRow( 0 ), path.getColumn( 0 ) );
		        for (int i = 1; i < path.getDepth() - 2; i++) {
		            TableElement rep = (TableElement)element.getChild( path.getIndex( i ) );
		            element = rep.getCell( path.getRow( i ), path.getColumn( i ) );
		        }
		        currIndex = element.replaceChild( path.getIndex( path.getDepth() - 2 ), property );
	        } else {
		        currIndex = documentObject.replaceChild(
	                path.getIndex( 0 ), property );
	        }
    	}
    }

    /**
     * Invokes setPendingPath with specified ElementPath.
     *
     * @param path the ElementPath object
     */
    public final void prepareUndo( ElementPath path ) {
        setPendingPath( path );
    }

    /**
     * Removes the TextElement at the specified path.
     *
     * @param path - The ElementPath specifying the TextElement to be
     *           removed.
     */
    public final void removeElement( ElementPath path ) {
    	synchronized( documentObject ) {
	        TextElement prevNode = getElement( path );
	        if ( path.isNested() ) {
	            TableCell element = walkPath( path );
	            element.removeChild( path.getLastIndex() );
	        } else {
	            documentObject.removeChild( path.getIndex( 0 ) );
	        }
	        for ( final Iterator iterator = listeners.iterator() ;
	        	iterator.hasNext() ; ) {
	            final DocumentChangeListener listener = (DocumentChangeListener) iterator.next();
	            listener.onChange( prevNode, path, null);
	        }
    	}
    }

    /**
     * Removes the TableElement from the document.
     *
     * @param path the ElementPath object
     * from the document
     */
    public final void removeAt(ElementPath path){
    	// Clearing a pending path that points at this table keeps a later notifyPendingChange from
    	// looking it up after removal. This check runs outside the lock.
    	if (path.equals(pendingPath))
    		pendingPath = null;
    	synchronized( documentObject ) {
	        // The table is resolved before removal so that listeners receive the old node.
	        TableElement property = resolveProperty( path );
	        if( path.getDepth() > 2 ) {
	        	TableCell element = ((TableElement)documentObject.getChild(
		            path.getIndex( 0 ) )).getCell( path.getRow( 0 ), path.getColumn( 0 ) );
		        for (int i = 1; i < path.getDepth() - 2; i++) {
		            TableElement rep = (TableElement)element.getChild( path.getIndex( i ) );
		            element = rep.getCell( path.getRow( i ), path.getColumn( i ) );
		        }
		        element.removeChild( path.getIndex( path.getDepth() - 2 ) );

	        } else {
		        documentObject.removeChild( path.getIndex( 0 ) );
	        }
	        for ( final Iterator iterator = listeners.iterator() ; iterator.hasNext() ; ) {
	            final DocumentChangeListener listener = (DocumentChangeListener) iterator.next();
	            listener.onChange( property, path, null);
	        }
    	}
    }
}
