package com.qo.android.am.pdflib.cpdf;

import java.io.DataOutput;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds one form of value: a string, a name or a string array. Setters call clearValue(), so at
 * most one form is non-null. Setters can set the dirty flag, but only setDirty(false) clears it.
 */
public class PdfField$FieldValue
{
  private boolean dirty;

  final PdfField owner;

  private String strValue;

  private String[] strArray;

  private ParseObject$ParseName apName;

  protected PdfField$FieldValue( PdfField owner, ParseObject$ParseName name )
  {
    this.owner = owner;
    this.apName = name;
    this.dirty = false;
  }

  protected PdfField$FieldValue( PdfField owner, String n )
  {
    this.owner = owner;
    if ( n != null )
    {
      strValue = new String( n );
    }
    this.dirty = false;
  }

  /**
   * Copies the array. setArray, by contrast, keeps the caller's array itself, so later changes to
   * that array show here.
   */
  protected PdfField$FieldValue( PdfField owner, String[] sArray )
  {
    this.owner = owner;
    if ( sArray != null )
    {
      strArray = new String[sArray.length];

      System.arraycopy( sArray, 0, strArray, 0, sArray.length );
    }
    this.dirty = false;
  }

  private void clearValue()
  {
    strValue = null;
    strArray = null;
    apName = null;
  }

  public String[] getArray()
  {
    return strArray;
  }

  public ParseObject$ParseName getName()
  {
    return apName;
  }

  public String getString()
  {
    return strValue;
  }

  public boolean isArray()
  {
    return strArray != null;
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public boolean isName()
  {
    return apName != null;
  }

  public boolean isString()
  {
    return strValue != null;
  }

  /**
   * Dirty when the length changes or when a non-null old element differs; null old elements are
   * not compared. Going from null to null leaves dirty as it was.
   */
  public void setArray( String[] sArray )
  {
    String[] oldArray = null;
    if ( this.strArray != null )
    {
      oldArray = new String[this.strArray.length];
      System.arraycopy( this.strArray, 0, oldArray, 0, this.strArray.length );
    }
    clearValue();
    this.strArray = sArray;
    if ( oldArray != null )
    {
      if ( ( this.strArray != null ) && ( oldArray.length == this.strArray.length ) )
      {
        for ( int i = 0; i < oldArray.length; i++ )
        {
          if ( ( oldArray[i] != null ) && ( oldArray[i].equals( this.strArray[i] ) == false ) )
          {
            this.dirty = true;
            break;
          }
        }
      }
      else
      {
        this.dirty = true;
      }
    }
    else if ( sArray != null )
    {
      this.dirty = true;
    }
  }

  public void setDirty( boolean dirty )
  {
    this.dirty = dirty;
  }

  /**
   * Dirty whenever there was no previous name, even when a string or array is replaced, and
   * whenever the name changes.
   */
  public void setName( ParseObject$ParseName n )
  {
    ParseObject$ParseName oldName = this.apName;
    clearValue();
    this.apName = n;
    if ( ( oldName == null ) || ( ( oldName != null ) && ( oldName.equals( this.apName ) == false ) ) )
    {
      this.dirty = true;
    }
  }

  public void setName( String n )
  {
    setName( new ParseObject$ParseName( n ) );
  }

  public void setString( String s )
  {
    // Compared before clearValue() so the old string is still there.
    if ( ( this.strValue == null ) || ( ( this.strValue != null ) && ( !this.strValue.equals( s ) ) ) )
    {
      this.dirty = true;
    }
    clearValue();
    this.strValue = s;
  }

  public void updateXfaAttribute( Document document, Element xmlFormElement, String xfaElementNodeName,
                                  PdfField field )
  {
    if ( isString() )
    {
      xmlFormElement.setAttribute( xfaElementNodeName, getString() );
    }
    else if ( isName() )
    {
      ParseObject$ParseName n = getName();
      xmlFormElement.setAttribute( xfaElementNodeName, n.getString() );
    }
    else if ( ( isArray() ) && ( getArray().length > 0 ) )
    {
      xmlFormElement.setAttribute( xfaElementNodeName,
                                   PdfUtils$Separator.wrap( "", "", getArray(), " " ) );
    }
  }

  public void updateXfaNode( Document document, Node xmlFormNode, PdfField field )
  {
    if ( isString() )
    {
      xmlFormNode.setTextContent( getString() );
    }
    else if ( isName() )
    {
      ParseObject$ParseName n = getName();
      // For radio kids not merged with their widget, the name must be a decimal integer, or
      // parseInt throws; "2" becomes "3". Other names give "0" for /Off and "1" otherwise.
      if ( ( field.isRadioButton() ) && ( !field.isMerged() ) )
      {
        int val = Integer.parseInt( n.getString() );
        val++ ;
        String s = Integer.toString( val );
        xmlFormNode.setTextContent( s );
      }
      else if ( n.equals( "/Off" ) )
      {
        xmlFormNode.setTextContent( "0" );
      }
      else
      {
        xmlFormNode.setTextContent( "1" );
      }
    }
    else if ( ( isArray() ) && ( getArray().length > 0 ) )
    {
      for ( String s : getArray() )
      {
        Element childElement = document.createElement( "value" );
        childElement.setTextContent( s );
        xmlFormNode.appendChild( childElement );
      }
    }
  }

  /**
   * Only strings go through the encryption context; names and array elements are written without
   * it. An empty array becomes [].
   */
  public void writePdf( DataOutput output, EncryptionContext ectx ) throws IOException
  {
    if ( isString() )
    {
      if ( ectx != null )
      {
        ectx.writePdfString( strValue, output );
      }
      else
      {
        output.writeBytes( PdfUtils.encodeText( strValue, null, false ) );
      }
    }
    else if ( isName() )
    {
      apName.writePdf( output, null );
    }
    else if ( isArray() )
    {
      if ( strArray.length > 0 )
      {
        String[] outArray = new String[strArray.length];
        int i = 0;
        for ( String s : strArray )
        {
          String s2 = PdfUtils.encodeText( s, null, false );
          outArray[i++ ] = s2;
        }
        output.writeBytes( PdfUtils$Separator.wrap( "[", "]", outArray, " " ) );
      }
      else
      {
        output.writeBytes( "[]" );
      }
    }
  }
}
