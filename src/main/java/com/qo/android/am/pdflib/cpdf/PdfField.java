/*
 * Builds a tree of interactive form fields from PDF dictionaries, answers inherited attribute
 * queries, tracks edits to field values, and writes each field dictionary back out. createInstance
 * reads /FT, picks the object to build, then parseFieldDictionary reads the entries and
 * recursively creates child fields from indirect /Kids. The root instead reads /Fields, /DA and
 * /DR through parseFormDictionary. connectPageWidgets later attaches widget annotations registered
 * in a PdfForm as kids. Getters for type, flags, quadding, appearance and values walk ancestors()
 * from the field upward and return the first set value. The setters mark a FieldValue dirty, and
 * write, writeFieldDictionary and the updateXfa methods emit only the field's own entries.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFDocEncoding;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One node of the field tree; kids maps each child to either a sub-field or a widget annotation,
 * and parent points back up so unset attributes can be inherited.
 */
public class PdfField
{
  
  /**
   * Set by parseFieldDictionary; connectPageWidgets reads /Kids from it again, so a field must be
   * parsed before it is connected.
   */
  private PDFDict fieldDictionary;
	/**
	 * Object number and generation: the key in the parent's kids map, the basis of ectx, and the
	 * header emitted by write.
	 */
	private PDFRef ref;
	/**
	 * One of the TYPE_ constants; TYPE_UNINITIALIZED means no /FT was recognised here and getType
	 * falls back to an ancestor.
	 */
	private int fieldType;
	/**
	 * Raw /Ff integer; zero counts as unset, so getFlags then takes an ancestor's flags.
	 */
	private int fieldFlags;
	
	private PdfField parent;
	/**
	 * Keyed by PDFRef.toString() in insertion order; putting an existing key again replaces the
	 * entry but keeps its original position.
	 */
	private Map kids;
	private PdfField.Passthru passthru;
	
	/**
	 * -1 marks an absent /Q so that getQuadding looks further up the tree.
	 */
	private int quadding;
	private DefaultAppearance defaultAppearance;
	/**
	 * Null when this field has no usable /V; getValue then inherits, and falls back to the
	 * inherited default value.
	 */
	private PdfField.FieldValue value;
	private PdfField.FieldValue defaultValue;
	/**
	 * Null when /MaxLen is absent; getMaxLength reports that as 0.
	 */
	private Integer maxLength;
	private String partialName;
	private String mappingName;
	private String alternateName;
	/**
	 * Taken from a boolean /comb entry and kept apart from the FLAG_COMB bit; isCombField accepts
	 * either.
	 */
	private ParseObject.ParseBoolean combFlag;
	
	/**
	 * True only when the /AA /C script as a whole matches a single AFSimple_Calculate call.
	 */
	private boolean calcAction;
	/**
	 * Starts at 0 (FORMAT_DEFAULT) and changes only when /AA has a non-empty /F script.
	 */
	private int formatType;
	ParseObject.ParseDictionary aaDict;
	
	/**
	 * Form-level /DA and /DR, filled only by parseFormDictionary and found by descendants through
	 * the ancestor walk.
	 */
	private DefaultAppearance formDefaultAppearance;
	private ParseObject.ParseDictionary formResourceDictionary;
	
	/**
	 * Display strings and matching export strings from /Opt, index for index; both null when there
	 * is no /Opt array.
	 */
	private Object[] optArray;
	private String[] optExport;
	
	/**
	 * Built from this field's own object and generation numbers, so every string written for the
	 * field is encoded for this object.
	 */
	private EncryptionContext ectx;
	
	/**
	 * Bits of /Ff. Several share a bit position, and the field type decides which meaning applies:
	 * bit 20 is FILESELECT and SORT, bit 23 is DONOTSCROLL and COMMITONSELCHANGE, and bit 25 is
	 * RICHTEXT and RADIOSINUNISON.
	 */
	public static final int FLAG_UNINITIALIZED =  0x0;
	public static final int FLAG_READONLY =       (0x1 << 0);
	public static final int FLAG_REQUIRED =       (0x1 << 1);
	public static final int FLAG_NOEXPORT =       (0x1 << 2);
	public static final int FLAG_MULTILINE =      (0x1 << 12);
	public static final int FLAG_PASSWORD =       (0x1 << 13);
	public static final int FLAG_FILESELECT =     (0x1 << 20);
	public static final int FLAG_DONOTSPELLCHECK = (0x1 << 22);
	public static final int FLAG_DONOTSCROLL =    (0x1 << 23);
	public static final int FLAG_COMB =           (0x1 << 24);
	public static final int FLAG_RICHTEXT =       (0x1 << 25);
	public static final int FLAG_PUSHBUTTON =     (0x1 << 16);
	public static final int FLAG_RADIOBUTTON =    (0x1 << 15);
	public static final int FLAG_RADIOSINUNISON = (0x1 << 25);
	public static final int FLAG_COMBO =          (0x1 << 17);
	public static final int FLAG_EDIT =           (0x1 << 18);
	public static final int FLAG_SORT =           (0x1 << 20);
	public static final int FLAG_MULTISELECT =    (0x1 << 21);
	public static final int FLAG_COMMITONSELCHANGE = (0x1 << 23);
	
	/**
	 * Results of parseFormatType, which looks at the /AA /F JavaScript.
	 */
	public static final int FORMAT_NONE =    -1;
	public static final int FORMAT_DEFAULT = 0;
	public static final int FORMAT_NUMBER =  1;
	public static final int FORMAT_PERCENT = 2;
	public static final int FORMAT_DATE =    3;
	public static final int FORMAT_TIME =    4;
	public static final int FORMAT_ZIP =     5;
	public static final int FORMAT_ZIP4 =    6;
	public static final int FORMAT_PHONE =   7;
	public static final int FORMAT_SSN =     8;
	
	/**
	 * Results of parseFieldType for /Btn, /Tx, /Ch and /Sig.
	 */
	public static final int TYPE_UNINITIALIZED = 0;
	public static final int TYPE_BUTTON =       1;
	public static final int TYPE_TEXT =         2;
	public static final int TYPE_CHOICE =       3;
	public static final int TYPE_SIGNATURE =    4;
	
	
	/**
	 * Buttons and choice fields get their own subclasses; a missing or unknown /FT builds a base
	 * field with TYPE_UNINITIALIZED, which then takes its type from an ancestor. dict must be
	 * non-null, because parseFieldDictionary dereferences it.
	 */
	public static PdfField createInstance(PDFRef ref, PDFDict dict, PdfField parent)
	{
		int ft = TYPE_UNINITIALIZED;
		Object o = null;
		if (dict != null)
		{
			o = dict.lookup("/FT");
			if ((o != null) && (o instanceof String))
			{
				ft = parseFieldType((String)o);
			}
		}
		
		PdfField field = null;
		switch (ft)
		{
			case TYPE_BUTTON:
				field = new PdfFieldBtn(ref, ft, parent);
				break;
			
			case TYPE_CHOICE:
			  field = new PdfFieldCh(ref, ft, parent);
			  break;
			  
			default:		    
			  field = new PdfField(ref, ft, parent);
			  break;
		}
		
		// Keeps the raw /FT name for write-back; when it is null, writeFieldDictionary omits /FT.
		field.passthru.parsedFieldType = (String)o;
		field.parseFieldDictionary(dict);
		return field;
	}
	
	/**
	 * Returns the JavaScript text of the calculate action (/C) in an additional-actions
	 * dictionary, or null if it has no /C dictionary or no string /JS.
	 */
	public static String parseCalculateAction(PDFDict dict)
	{
		Object o = dict.lookup("/C");
		if (o != null && (o instanceof PDFDict))
		{
			o = ((PDFDict)o).lookup("/JS");
			if (o != null && (o instanceof PDFString))
			{
				return ((PDFString)o).getString();
			}
		}
		return null;
	}
	
	/**
	 * matches() must cover the whole text, and '.' does not cross line breaks.
	 * "AFSimple_Calculate(\"SUM\", x);" gives true, while leading spaces, a second statement or a
	 * newline inside the parentheses give false.
	 */
	public static boolean parseCalculation(String value)
	{
		String pattern = "AFSimple_Calculate\\(.*\\);";
		
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(value);
		
		return m.matches();
	}
	
	/**
	 * The order matters: ectx and the scalar entries are set before kids are built, and each kid
	 * is created recursively with this field as its parent.
	 */
	private void parseFieldDictionary(PDFDict fieldDictionary)
	{
		this.fieldDictionary = fieldDictionary;
		// ref must be non-null, because its numbers seed the encryption context.
		this.ectx = new EncryptionContext(fieldDictionary.getXRef(), ref.getNum(), ref.getGen());
		
		// lookupNF leaves /Parent unresolved so it can be written back as the same indirect
		// reference.
		Object o = fieldDictionary.lookupNF("/Parent");
		if (o != null && o instanceof PDFRef)
		{
			passthru.parentRef = (PDFRef)o;
		}
		
		// /T may be UTF-16BE or PDFDocEncoding bytes; decodeFieldName turns either form into Java
		// text.
		o = fieldDictionary.lookup("/T");
		if (o instanceof PDFString)
		{
			String fieldName = ((PDFString)o).getString();
			this.partialName = decodeFieldName(fieldName);
		}
		
		o = fieldDictionary.lookup("/TU");
		if (o instanceof PDFString)
		{
			this.alternateName = ((PDFString) o).getString();
		}
		
		o = fieldDictionary.lookup("/TM");
		if (o instanceof PDFString)
		{
			this.mappingName = ((PDFString) o).getString();
		}
		
		// parseDictionaryValue yields null for anything but a name or a string, such as an array
		// /V, so value then stays null.
		o = fieldDictionary.lookup("/V");
		if (o != null)
		{
			value = parseDictionaryValue(o);
		}
		
		o = fieldDictionary.lookup("/DV");
		if (o != null)
		{
			defaultValue = parseDictionaryValue(o);
		}
		
		// The whole /AA dictionary is kept for write-back; the format and calculate scripts are
		// only inspected to set formatType and calcAction.
		o = fieldDictionary.lookup("/AA");
		if (o != null && o instanceof PDFDict)
		{
		  aaDict = (ParseObject.ParseDictionary)ParseObject.createObject(o);
			
			String format = parseFormatAction((PDFDict)o);
			if (format != null && format.length() > 0)
			{
				formatType = parseFormatType(format);
			}
			
			format = parseCalculateAction((PDFDict)o);
			if ( (format != null) && (format.length() > 0))
			{
				calcAction = parseCalculation(format);
			}
			
		}
		
		o = fieldDictionary.lookup("/Ff");
		if (o instanceof Integer)
		{
			fieldFlags = ((Integer)o).intValue();
		}
		
		o = fieldDictionary.lookup("/Opt");
		if (o instanceof PDFArray)
		{
			optArray = parseOptArray((PDFArray)o);
			optExport = parseOptExport((PDFArray)o);
		}
		
		// A fresh DefaultAppearance parses the /DA string and is written back through
		// getParsedString.
		o = fieldDictionary.lookup("/DA");
		if (o instanceof PDFString)
		{
			defaultAppearance = new DefaultAppearance();
			defaultAppearance.parse(((PDFString)o).getString());
		}
		
		o = fieldDictionary.lookup("/Q");
		if (o instanceof Integer)
		{
			quadding = ((Integer)o).intValue();
		}
		
		o = fieldDictionary.lookup("/MaxLen");
		if (o instanceof Integer)
		{
			maxLength = new Integer(((Integer)o).intValue());
		}
		
		o = fieldDictionary.lookup("/comb");
		if (o instanceof Boolean)
		{
			combFlag = new ParseObject.ParseBoolean( ((Boolean)o).booleanValue());
		}
		
		// The constructor always creates kids, so this check holds for every field built here.
		if (kids != null)
		{
			o = fieldDictionary.lookup("/Kids");
			if (o instanceof PDFArray)
			{
				PDFArray kidArray = (PDFArray)o;
				Object kid;
				PDFRef kidRef;
				PdfField kidField;
				for (int i = 0; i < kidArray.getLength(); i++)
				{
					kidRef = null;
					kid = null;
					kidField = null;
					
					// Only indirect kids are used, because each child is keyed by its reference; a
					// kid given as a direct dictionary is skipped.
					o = kidArray.getNF(i);
					if (o instanceof PDFRef)
					{
						kidRef = (PDFRef)o;
						kid = kidArray.get(i);
						if ((kid != null) && (kid instanceof PDFDict))
						{
							// A kid becomes a child field unless it has a /Subtype name and no
							// /FT. {/Subtype /Widget} is skipped and left to connectPageWidgets,
							// while {/T (a)} and {/Subtype /Widget /FT /Tx} both become fields.
							boolean isWidget = false;
							boolean isField = false;
							o = ((PDFDict)kid).lookup("/Subtype");
							if (o instanceof String)
							{
								isWidget = true;
							}
							else
							{
								isWidget = false;
							}
							
							o = ((PDFDict)kid).lookup("/FT");
							if (o instanceof String)
							{
								isField = true;
							}
							else
							{
								isField = false;
							}
							if ((!isWidget) || (isWidget && isField))
							{
								kidField = PdfField.createInstance(kidRef, (PDFDict)kid, this);
								kids.put(kidRef.toString(), new PdfField.FieldOrWidget(this, kidField));
							}
						}
					}
				}
				// The raw array is stored for write-back whenever /Kids is an array, even if no
				// kid passed the filter.
				passthru.kidArray = kidArray;
			}
		}
	}
	
	/**
	 * Uses prefix tests on the name text; anything unmatched, including a missing type, maps to
	 * TYPE_UNINITIALIZED.
	 */
	private static int parseFieldType(String value)
	{
		if (value.startsWith("/Btn"))
		{
			return TYPE_BUTTON;
		}
		if (value.startsWith("/Tx"))
		{
			return TYPE_TEXT;
		}
		if (value.startsWith("/Ch"))
		{
			return TYPE_CHOICE;
		}
		if (value.startsWith("/Sig"))
		{
			return TYPE_SIGNATURE;
		}
		return TYPE_UNINITIALIZED;
	}
	
	/**
	 * Counterpart of parseCalculateAction for the format action (/F).
	 */
	public static String parseFormatAction(PDFDict dict)
	{
		Object o = dict.lookup("/F");
		if ( o instanceof PDFDict )
		{
			Object js = ((PDFDict) o).lookup("/JS");
			if ( js instanceof PDFString ) return ((PDFString) js).getString();
		}
		return null;
	}
	
	/**
	 * The substring tests run in order and the first hit wins, e.g.
	 * "AFNumber_Format(2,0,0,0,\"\",true);" gives FORMAT_NUMBER. The AFSpecial_Format pattern must
	 * match the whole script with one digit 0-3: "AFSpecial_Format(2);" gives FORMAT_PHONE, and
	 * "AFSpecial_Format(4);" or any other unmatched script gives FORMAT_DEFAULT.
	 */
	public static int parseFormatType(String value)
	{
		if (value.indexOf("AFNumber") != -1)
		{
			return FORMAT_NUMBER;
		}
		if (value.indexOf("AFPercent") != -1)
		{
			return FORMAT_PERCENT;
		}
		if (value.indexOf("AFDate") != -1)
		{
			return FORMAT_DATE;
		}
		if (value.indexOf("AFTime") != -1)
		{
			return FORMAT_TIME;
		}
		if (value.indexOf("AFPercent") != -1)
		{
			return FORMAT_PERCENT;
		}
		String pattern = "AFSpecial_Format\\(([0-3])\\);";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(value);
		String scode = null;
		if (m.matches())
		{
			scode = m.group(1);
		}
		
		if (scode != null && scode.length() > 0)
		{
			char c = scode.charAt(0);
			switch (c)
			{
			case '0':
				return FORMAT_ZIP;
			case '1':
				return FORMAT_ZIP4;
			case '2': 
				return FORMAT_PHONE;
			case '3':
				return FORMAT_SSN;
			default:
				break;
			}
		}
		return FORMAT_DEFAULT;
	}
	
	/**
	 * Package-private; use createInstance so the dictionary is parsed. kids and passthru are
	 * created here because parseFieldDictionary fills them.
	 */
	PdfField(PDFRef ref, int fieldType, PdfField parent)
	{
		this.ref = ref;
		this.fieldType = fieldType;
		this.quadding = -1;
		this.fieldFlags = FLAG_UNINITIALIZED;
		this.parent = parent;
		
		this.kids = new LinkedHashMap();
		this.passthru = new PdfField.Passthru(this);
	}
	
	/**
	 * Yields this field first, then each parent up to the root, so every inherited getter checks
	 * the field's own value before its ancestors' values.
	 */
	Iterable ancestors() 
  {
		return new PdfField.AncestorIterator(this, this);
	}
	
	/**
	 * In the merged case, the form holds an unconnected widget under this field's own reference;
	 * it is added as the only kid under that same key and true is returned. Otherwise the method
	 * recurses into field kids. Only a field with no field kids scans /Kids for /Widget references
	 * and attaches each unconnected registered widget. Results of the recursion are not combined
	 * into the return value.
	 */
	boolean connectPageWidgets(PdfForm form)
	{
		PdfForm.RegisteredWidget rw = form.lookupWidget(ref);
		boolean isMerged = false;
		if ((rw != null) && (rw.isConnected() == false))
		{
			kids.put(ref.toString(), new PdfField.FieldOrWidget(this, rw.widget()));
			rw.widget().setField(this);
			// Marking the registration connected means a later field that meets the same widget
			// passes over it.
			rw.setConnected(true);
			isMerged = true;
		}
		else
		{
			boolean hasFieldKid = false;
			for (Iterator i = kids().iterator(); i.hasNext();)
			{
				PdfField.FieldOrWidget kid = (PdfField.FieldOrWidget)i.next();
				if (kid.isField())
				{
					kid.getField().connectPageWidgets(form);
					hasFieldKid = true;
				}
			}
			// A field that has sub-fields leaves widget attachment to those sub-fields, even if
			// its own /Kids also lists widgets.
			if (hasFieldKid == false)
			{
				Object o = fieldDictionary.lookup("/Kids");
				if (o instanceof PDFArray)
				{
					PDFArray kidArray = (PDFArray)o;
					Object kid;

					PDFRef kidRef;
					for (int i = 0; i < kidArray.getLength(); i++)
					{
						kidRef = null;
						kid = null;
						
						o = kidArray.getNF(i);
						if (o instanceof PDFRef)
						{
							kidRef = (PDFRef) o;
							kid = kidArray.get(i);
							if ((kid != null) && (kid instanceof PDFDict))
							{
								o = ((PDFDict) kid).lookup("/Subtype");
								if ((o != null) && (o instanceof String)
									&& (((String) o).equals("/Widget")))
								{
									rw = form.lookupWidget(kidRef);
									if ((rw != null) && (rw.isConnected() == false))
									{
										kids.put(rw.widget().getRef().toString(),
												new PdfField.FieldOrWidget(this, rw.widget()));
										rw.widget().setField(this);
										rw.setConnected(true);
									}
								}
							}
						}
					}
				}
			}
		}
		return isMerged;
	}
	
	String decodeFieldName(String value)
	{
		int c;
		StringBuffer fieldName = new StringBuffer();
		// UTF-16BE text starts with a byte order mark
		if (value.startsWith("\u00fe\u00ff"))
		{
			for (int i = 2; i < (value.length() - 1); i+=2)
			{
				c = (value.charAt(i) & 0xFF) << 8 | (value.charAt(i+1) & 0xFF);
				fieldName.append((char)c);
			}
		}
		else
		{
			for (int j = 0; j < value.length(); j++)
			{
				c = value.charAt(j) & 0xFF;
				fieldName.append(PDFDocEncoding.enc[c]);
			}
		}
		return fieldName.toString();
	}
	
	/**
	 * Both flag tests read the inherited flags from getFlags, not only this field's /Ff.
	 */
	public boolean flagIsClear(int flag)
	{
		return (getFlags() & flag) == 0;
	}
	
	public boolean flagIsSet(int flag)
	{
		return (getFlags() & flag) != 0;
	}
	
	/**
	 * Walks from this field to the root and prepends each name. A trailing [n] index is stripped,
	 * and empty names and #subform are skipped. For the chain "form1[0]" then "#subform[0]" then
	 * "Name[2]", the result is "form1.Name". Returns null when no ancestor has a usable name.
	 */
	public String fullyQualifiedName()
	{
		String qname = null;
		Iterator ansIt = ancestors().iterator();
		for (PdfField field; ansIt.hasNext();)
		{
			field = (PdfField)(ansIt.next());
			String fname = field.getPartialName();
			if ((fname != null) && (fname.length() > 0))
			{
				String pattern = "(.+)\\[[0-9]+\\]$";
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(fname);
				if (m.matches())
				{
					fname = m.group(1);
				}
				if (qname == null)
				{
					if (!(fname.equals("#subform")))
					{
						qname = fname;
					}
				}
				else
				{
					if (!(fname.equals("#subform")))
					{
						qname = fname + '.' + qname;
					}
				}
			}
		}
		return qname;
	}
	
	public ParseObject.ParseDictionary getActions()
	{
		return aaDict;
	}
	
	public String getAlternateName()
	{
		return alternateName;
	}
	
	/**
	 * The nearest /DA wins. Otherwise the form-level /DA is used, which only parseFormDictionary
	 * sets on the root.
	 */
	public DefaultAppearance getDefaultAppearance()
	{
		Iterator<PdfField> ansIt = ancestors().iterator();
		for (PdfField field; ansIt.hasNext();)
		{
			field = ansIt.next();
			if (field.defaultAppearance != null)
      {
				return field.defaultAppearance;
      }
			// At each level the field's own /DA is checked before a form-level one stored on the
			// same node.
			if (field.formDefaultAppearance != null)
      {
				return field.formDefaultAppearance;
      }
		}
		return formDefaultAppearance;
	}
	
	/**
	 * Returns the nearest /DV in the ancestor chain, or null.
	 */
	public PdfField.FieldValue getDefaultValue()
	{
		Iterator<PdfField> ansIt = ancestors().iterator();
		for (PdfField field; ansIt.hasNext();)
		{
			field = ansIt.next();
			if (field.defaultValue != null)
      {
				return field.defaultValue;
      }
		}
		return null;
	}
	
	/**
	 * Flags are not OR-ed together: the first non-zero /Ff wins. A parent with /Ff 2 and a child
	 * with /Ff 1 makes the child read-only but not required, and a child whose /Ff is 0 takes the
	 * parent's flags.
	 */
	public int getFlags()
	{
		Iterator<PdfField> ansIt = ancestors().iterator();
		for (PdfField field; ansIt.hasNext();)
		{
			field = ansIt.next();
			if (field.fieldFlags != 0)
      {
				return field.fieldFlags;
      }
		}
		return 0;
	}
	
	/**
	 * Normally finds the root's /DR, since only parseFormDictionary sets formResourceDictionary.
	 */
	public ParseObject.ParseDictionary getFormResources()
	{
		Iterator<PdfField> ansIt = ancestors().iterator();
		for (PdfField field; ansIt.hasNext();)
		{
			field = ansIt.next();
			if (field.formResourceDictionary != null)
      {
				return field.formResourceDictionary;
      }
		}
		return null;
	}
	
	public int getFormatType()
	{
		return formatType;
	}
	
	public String getMappingName()
	{
		return mappingName;
	}
	
	public int getMaxLength()
	{
		if (maxLength == null)
    {
			return 0;
    }
		return maxLength.intValue();
	}
	
	public Object[] getOptArray()
	{
		return optArray;
	}
	
	public String[] getOptExport()
	{
		return optExport;
	}
	
	public PdfField getParent()
	{
		return parent;
	}
	
	public String getPartialName()
	{
		return partialName;
	}
	
	/**
	 * -1 means no field in the chain had /Q.
	 */
	public int getQuadding()
	{
		Iterator<PdfField> ansIt = ancestors().iterator();
		for (PdfField field; ansIt.hasNext();)
		{
			field = ansIt.next();
			if (field.quadding != -1)
      {
				return field.quadding;
      }
		}
		return -1;
	}
	
	public PDFRef getRef()
	{
		return ref;
	}
	
	public int getType()
	{
		Iterator<PdfField> ansIt = ancestors().iterator();
		for (PdfField field; ansIt.hasNext();)
		{
			field = ansIt.next();
			if (field.fieldType != TYPE_UNINITIALIZED) 
      {
        return field.fieldType;
      }
		}
		return TYPE_UNINITIALIZED;
	}
	
	/**
	 * An inherited /V beats the field's own /DV; a default value is used only when no field in the
	 * chain has /V.
	 */
	public PdfField.FieldValue getValue()
	{
		Iterator<PdfField> ansIt = ancestors().iterator();
		for (PdfField field; ansIt.hasNext();)
		{
			field = ansIt.next();
			if (field.value != null)
			  return field.value;
		}
		return getDefaultValue();
	}
	
	public boolean hasDropDown()
	{
		return false;
	}
	
	/**
	 * Everything except a field whose inherited type is button with the push-button bit set gets a
	 * highlight.
	 */
	public boolean hasHighlight()
	{
    if ((getType() != PdfField.TYPE_BUTTON) || (flagIsSet(PdfField.FLAG_PUSHBUTTON) == false))
    { 
      return true;
    }
    return false;
	}
	
	public boolean isCalculatedField()
	{
		return calcAction;
	}
	
	public boolean isCheckBox()
	{
		return false;
	}
	
	/**
	 * Either the inherited FLAG_COMB bit or a true /comb entry on this field makes it a comb
	 * field.
	 */
	public boolean isCombField()
	{
		if (flagIsSet(PdfField.FLAG_COMB))
    {
			return true;
    }
		if ((combFlag != null) && combFlag.isSet())
    {
			return true;
    }
		return false;
	}
	
	/**
	 * Looks only at this field's own value, not at inherited values or kids.
	 */
	public boolean isDirty()
	{
		if ( value != null )
		{
			return value.isDirty();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Detects the shape that connectPageWidgets builds for a merged field: a single widget kid
	 * whose reference equals the field's own.
	 */
	public boolean isMerged()
	{
		if (kids.size() == 1)
		{
			PdfField.FieldOrWidget kid = (PdfField.FieldOrWidget)kids().iterator().next();
			if ((kid != null) && kid.isWidget() && kid.getWidget().getRef().equals(ref))
      {
				return true;
      }
		}
		return false;
	}
	
	public boolean isMultiSelect()
	{
		return false;
	}
	
	public boolean isPushButton()
	{
		return false;
	}
	
	public boolean isRadioButton()
	{
		return false;
	}
	
	public boolean isRadiosInUnison()
	{
		return false;
	}
	
	/**
	 * True if at least one kid is a sub-field; widget kids do not count.
	 */
	boolean hasFieldKids()
	{
		for (Iterator i = kids().iterator(); i.hasNext();)
		{
			if (((PdfField.FieldOrWidget)i.next()).isField())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * No value, an empty string or list, or a button in its /Off state. Push buttons hold no
	 * value and are never unfilled.
	 */
	public boolean isUnfilled()
	{
		// Because getValue is used, an inherited /V or /DV counts as filling the field.
		if (isPushButton())
		{
			return false;
		}
		PdfField.FieldValue v = getValue();
		return v == null || (v.isString() && v.getString().length() == 0)
				|| (v.isArray() && v.getArray().length == 0) || (v.isName() && v.getName().equals("/Off"));
	}

	public boolean isReadOnly()
	{
		return flagIsSet(PdfField.FLAG_READONLY);
	}
	
	public boolean isRequired()
	{
		return flagIsSet(PdfField.FLAG_REQUIRED);
	}
	
	/**
	 * A live view of the kids map; connectPageWidgets may add entries after parsing.
	 */
	public Iterable kids()
	{
		return kids.values();
	}
	
	/**
	 * Expects every element to resolve to a PDFString; a null or empty array gives null, not an
	 * empty array.
	 */
	String[] optArrayToStrings(PDFArray array)
	{
		String[] optArray = null;
		if (array != null && array.getLength() != 0)
		{
			optArray = new String[array.getLength()];
			for (int i = 0; i < array.getLength(); i++)
			{
				optArray[i] = ((PDFString)array.get(i)).getString();
			}
		}
		return optArray;
	}
	
	/**
	 * Name objects arrive as Java Strings starting with '/', as /FT does, and a PDFString whose
	 * text starts with '/' is also treated as a name. Other PDFStrings are decoded with
	 * PdfUtils.decodeText. Any other object type gives null.
	 */
	PdfField.FieldValue parseDictionaryValue(Object value)
	{
		PdfField.FieldValue fieldValue = null;
		if (value instanceof String)
		{
			String str = (String)value;
			if (str.charAt(0) == '/')
      {
				fieldValue = new PdfField.FieldValue(this, new ParseObject.ParseName(PdfUtils.decodeText(str)));
      }
			else
      {
				fieldValue = new PdfField.FieldValue(this, (String)value);
      }
		}
		else if (value instanceof PDFString)
		{
			String str = ((PDFString)value).getString();
			if ((str.length() != 0) && (str.charAt(0) == '/'))
      {
        fieldValue = new PdfField.FieldValue(this, new ParseObject.ParseName(PdfUtils.decodeText(str)));
      }
			else
      {
				fieldValue = new PdfField.FieldValue(this, PdfUtils.decodeText(str));
      }
		}
		return fieldValue;
	}
	
	/**
	 * Used on the root. Each indirect /Fields entry becomes a top-level field with this node as
	 * parent, and the form /DA and /DR are stored for descendants to inherit.
	 */
	void parseFormDictionary(PDFDict formDictionary)
	{
		Object o = formDictionary.lookup("/Fields");
		if ((o != null) && (o instanceof PDFArray))
		{
			PDFArray fieldArray = (PDFArray)o;
			for (int i = 0; i < fieldArray.getLength(); i++)
			{
				o = fieldArray.getNF(i);
				if (o instanceof PDFRef)
				{
					PDFRef fieldRef = (PDFRef)o;
					o = fieldArray.get(i);
					if (o instanceof PDFDict)
					{
						PDFDict fieldDictionary = (PDFDict)o;
						PdfField field = PdfField.createInstance(fieldRef, fieldDictionary, this);
						kids.put(fieldRef.toString(), new PdfField.FieldOrWidget(this, field));
					}
				}
			}
		}
		o = formDictionary.lookup("/DA");
		if (o instanceof PDFString)
		{
			formDefaultAppearance = new DefaultAppearance();
			formDefaultAppearance.parse(((PDFString)o).getString());
		}
		o = formDictionary.lookup("/DR");
		if (o instanceof PDFDict)
		{
			formResourceDictionary = new ParseObject.ParseDictionary(o);
		}
	}
	
	String[] parseOptArray(PDFArray array)
	{
		return optArrayToStrings(array);
	}
	
	/**
	 * Slot i holds the first element of a nested array option, and plain string options leave
	 * null. For example, [(a) [(x) (X)]] gives {null, "x"}.
	 */
	String[] parseOptExport(PDFArray array)
	{
		String[] optExport = null;
		if (array != null)
		{
			if (array.getLength() != 0)
			{
				optExport = new String[array.getLength()];
				Object o = null;
				for (int i = 0; i < array.getLength(); i++)
				{
					o = array.get(i);
					if (o instanceof PDFArray)
					{
						optExport[i] = ((PDFString)((PDFArray)o).get(0)).getString();
					}
				}
			}
		}
		return optExport;
	}
	
	/**
	 * Whether the value changed is decided against the inherited value from getValue, but the new
	 * array always goes into this field's own value. A newly created FieldValue starts clean, so
	 * the explicit setDirty is what marks the change.
	 */
	public void setArrayValue(String[] sArray)
	{
		boolean isDirty = false;
		PdfField.FieldValue value = getValue();
		if (((sArray == null) && (value != null)) || ((sArray != null) && (value == null)))
    {
			isDirty = true;
    }
		else if ((value != null) && ((value.isArray() == false) || (Arrays.deepEquals(sArray, value.getArray()) == false)))
    {
			isDirty = true;
    }
		if (this.value == null)
    {
			this.value = new PdfField.FieldValue(this, sArray);
    }
		else
    {
			this.value.setArray(sArray);
    }
		if (isDirty)
    {
			this.value.setDirty(true);
    }
	}
	
	/**
	 * Passing null removes this field's own value, so an ancestor's value shows through again. The
	 * guard at the end is needed because the value may now be null.
	 */
	public void setNameValue(ParseObject.ParseName n)
	{
		boolean isDirty = false;
		PdfField.FieldValue value = getValue();
		if (((n == null) && (value != null)) || ((n != null) && (value == null)))
    {
			isDirty = true;
    }
		else if (value != null)
		{
			if ( (value.isName() == false)  || (value.getName().equals(n) == false) )
      {
				isDirty = true;
      }
		}
		if (n == null)
    {
			this.value = null;
    }
		else if (this.value == null)
    {
			this.value = new PdfField.FieldValue(this, n);
    }
		else
    {
			this.value.setName(n);
    }
		if (isDirty && (this.value != null))
    {
			this.value.setDirty(true);
    }
	}
	
	public void setNameValue(String n)
	{
		setNameValue(new ParseObject.ParseName(n));
	}
	
	/**
	 * Marks dirty only for a non-null string that differs from the inherited string; an inherited
	 * name or array has a null string, so it always differs. null removes the own value.
	 */
	public void setStringValue(String s)
	{
		boolean isDirty = false;
		PdfField.FieldValue value = getValue();
		if ((s != null) && ((value == null) || (!s.equals(value.getString()))))
    {
			isDirty = true;
    }
		if (s == null)
    {
			this.value = null;
    }
		else if (this.value == null)
    {
			this.value = new PdfField.FieldValue(this, s);
    }
		else
    {
			this.value.setString(s);
    }
		if (isDirty)
    {
			this.value.setDirty(true);
    }
	}
	
	/**
	 * Only this field's own value is mirrored into XFA; an inherited value is left out.
	 */
	public void updateXfaAttribute(Document document, Element xmlFormElement, String xfaElementNodeName)
	{
		if (this.value != null)
    {
			this.value.updateXfaAttribute(document, xmlFormElement, xfaElementNodeName, this);
    }
	}
	
	public void updateXfaNode(Document document, Node xmlFormNode)
	{
		if (this.value != null)
    {
			this.value.updateXfaNode(document, xmlFormNode, this);
    }
	}
	
	/**
	 * Wraps the dictionary as an indirect object, e.g. ref 12 0 gives "12 0
	 * obj\n<<...>>\nendobj\n". DataOutputStream.writeBytes keeps only the low byte of each char.
	 */
	public byte[] write() throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bos);
		
		output.writeBytes(String.format("%d %d obj\n", ref.getNum(), ref.getGen()));
		output.writeBytes("<<");
		writeFieldDictionary(output);
		output.writeBytes(">>\n");
		output.writeBytes("endobj\n");
		
		output.flush();
		return bos.toByteArray();
	}
	
	/**
	 * Emits only entries set on this field itself, so attributes inherited from ancestors are not
	 * copied into the child. Text entries go through ectx, and each entry ends with a space
	 * separator.
	 */
	public void writeFieldDictionary(DataOutput output) throws IOException
	{
		if (passthru.parsedFieldType != null)
    {
			output.writeBytes(String.format("/FT %s ", new Object[] { passthru.parsedFieldType }));
    }
		if (passthru.parentRef != null)
    {
			output.writeBytes(String.format("/Parent %s ", new Object[] { passthru.parentRef.toString() }));
    }
		// /Kids is written from the raw parsed array, and only while the kids map is non-empty;
		// widget kids added by connectPageWidgets also count.
		if ((passthru.kidArray != null) && (kids.size() > 0))
    {
			output.writeBytes(String.format("/Kids %s ", new Object[] { passthru.kidArray.toString() }));
    }
		if (defaultAppearance != null)
		{
			output.writeBytes("/DA ");
			ectx.writePdfString(defaultAppearance.getParsedString(), output);
		}
		// Both -1 (absent) and 0 are omitted from the output.
		if ((quadding != -1) && (quadding != 0))
    {
			output.writeBytes(String.format("/Q %d ", new Object[] { Integer.valueOf(quadding) }));
    }
		if ((partialName != null) && (partialName.length() > 0))
		{
			output.writeBytes("/T ");
			ectx.writePdfString(partialName, output);
		}
		if ((alternateName != null) && (alternateName.length() > 0))
		{
			output.writeBytes("/TU ");
			ectx.writePdfString(alternateName, output);
		}
		if ((mappingName != null) && (mappingName.length() > 0))
		{
			output.writeBytes("/TM ");
			ectx.writePdfString(mappingName, output);
		}
		if (fieldFlags != FLAG_UNINITIALIZED)
    {
			output.writeBytes(String.format("/Ff %d ", Integer.valueOf(fieldFlags)));
    }
		if (value != null)
		{
			output.writeBytes("/V ");
			value.writePdf(output, ectx);
		}
		if (defaultValue != null)
		{
			output.writeBytes("/DV ");
			defaultValue.writePdf(output, ectx);
		}
		// /AA is written back whole; a merged field's widget writes it instead.
		if ((aaDict != null) && !isMerged())
    {
			output.writeBytes("/AA");
		  aaDict.writePdf(output, ectx);
    }
	  
		// optArray is always filled from parseOptArray's String[], which makes the cast hold. /I
		// is added only when the own value holds a selection array.
		if ((optArray != null)
				&& (optArray.length > 0) )
    {
			output.writeBytes("/Opt[");
			writeFieldOptArray(output, (String[])optArray, optExport);
			output.writeBytes("] ");
			if ( (this.value != null) && (this.value.isArray()) )
        writeFieldOptIArray(output, (String[])optArray, optExport);
    }
		if (maxLength != null)
     {
      output.writeBytes("/MaxLen ");
      output.writeBytes(Integer.toString(maxLength.intValue()));
     }
		if ( combFlag != null )
    {
			output.writeBytes("/comb ");
			combFlag.writePdf(output, ectx);
		}
	}
	
	/**
	 * Writes each option as a string, or as a bracketed export/display pair when a non-empty
	 * export string exists. For optArray {"Red"} and optExport {"r"}, the output is [(r)(Red)].
	 * Byte 93 is the ASCII ']' that closes the pair.
	 */
	protected void writeFieldOptArray(DataOutput output, String[] optArray, String[] optExport)
		throws IOException
	{
		for (int i = 0; i < optArray.length; i++)
		{
			boolean hasExport = false;
			if ((optExport == null || optExport.length <= i || optExport[i] == null || optExport[i].length() <= 0)) hasExport = false;
			else hasExport = true;
      
			if (hasExport)
			{
				output.writeBytes("[");
				ectx.writePdfString(optExport[i], output);
			}
			ectx.writePdfString(optArray[i], output);
			if (hasExport) output.writeByte(93);
		}
	}
	
	/**
	 * Each selected value is matched to the first option with an equal display string, and
	 * unmatched values are dropped. For options {A,B,C} and value {C,A}, /I lists 2 then 0,
	 * following the order of the value array. Nothing is written when no value matches.
	 */
	protected void writeFieldOptIArray(DataOutput output, String[] optArray, String[] optExport)
		throws IOException
	{
		ArrayList<Integer> iList = new ArrayList<Integer>();
		String[] array = value.getArray();
		for (String item : array)
		{
			for (int j = 0; j < optArray.length; j++)
			{
				if (!optArray[j].equals(item))
					continue;
				iList.add(Integer.valueOf(j));
				break;
			}

		}
		if (iList.size() > 0)
		{
			output.writeBytes("/I [");
			PdfUtils.Separator sep = new PdfUtils.Separator(' ');
			for (Iterator iIt = iList.iterator(); iIt.hasNext();)
			{
				Integer i = (Integer)iIt.next();
				output.writeBytes(sep + Integer.toString(i.intValue()));
			}

			output.writeBytes("]");
		}
	}

/**
 * Walks parent links starting from the given field. It is its own Iterable, so it can be walked
 * only once; call hasNext first, because next() on an exhausted walk dereferences null.
 */
public static class AncestorIterator implements Iterable, Iterator
{
  final PdfField owner;
  private PdfField _next;
  
  public AncestorIterator(PdfField owner, PdfField next)
  {
    this.owner = owner;
    _next = next;
  }
  

  public boolean hasNext()
  {
    return _next != null;
  }
  
  public Iterator iterator()
  {
    return this;
  }
  
  public PdfField next()
  {
    PdfField next = _next;
    _next = _next.getParent();
    return next;
  }
  
  public void remove() {}
}

/**
 * Collects the whole traversal into _list in the constructor, so later changes to the tree are not
 * seen. Order is pre-order: a field comes before its sub-fields, which follow kids-map order. A
 * null filter accepts every field, a rejected field's sub-fields are still visited, and widgets
 * are never yielded.
 */
public static class DepthFirstIterator implements Iterable, Iterator
{
	
	private PdfField.DepthFirstIterator.FieldFilter _filter;
	private Iterator _iter;
	private List _list = new ArrayList();
  
	/**
	 * Chooses the fields a DepthFirstIterator yields.
	 */
	public interface FieldFilter
	{
		boolean accept(PdfField field);
	}

	public DepthFirstIterator(PdfField root, PdfField.DepthFirstIterator.FieldFilter filter)
	{
		_filter = filter;
		depthFirst(root, _list);
		_iter = _list.iterator();
	}
  
	private void depthFirst(PdfField root, List offspring)
	{
		if ((_filter == null) || ((_filter != null) && (_filter.accept(root))))
		{
			offspring.add(root);
		}
    
		for (Iterator i = root.kids().iterator(); i.hasNext();)
		{
			PdfField.FieldOrWidget kid = (PdfField.FieldOrWidget)i.next();
			if (kid.isField())
			{
				depthFirst(kid.getField(), offspring);
			}
		}
	}
	
	public boolean hasNext()
	{
		return _iter.hasNext();
	}
	
	public Iterator iterator()
	{
		return this;
	}
	
	public PdfField next()
	{
		return (PdfField)_iter.next();
	}
	
	public void remove()
	{
	}
}

/**
 * Holds a sub-field or a widget annotation, never both. Any other object, or null, leaves both
 * unset, so isField and isWidget are both false.
 */
public static class FieldOrWidget
{
  final PdfField owner;

  private PdfField field;

  private PdfWidgetAnnot widget;

  public FieldOrWidget( PdfField owner, Object fieldOrWidget )
  {
    this.owner = owner;
    if ( fieldOrWidget instanceof PdfField )
    {
      field = ((PdfField)fieldOrWidget);
    }
    else if ( fieldOrWidget instanceof PdfWidgetAnnot )
    {
      widget = ((PdfWidgetAnnot)fieldOrWidget);
    }
  }

  public PdfField getField()
  {
    return field;
  }

  public PdfWidgetAnnot getWidget()
  {
    return widget;
  }

  public boolean isField()
  {
    return field != null;
  }

  public boolean isWidget()
  {
    return widget != null;
  }
}

/**
 * Holds a text string, a string array or a name; every setter calls clearValue first, so at most
 * one kind is set afterwards. Constructors leave the value clean, and only the setters or setDirty
 * mark it dirty.
 */
public static class FieldValue
{
  private boolean dirty;

  final PdfField owner;

  private String strValue;

  private String[] strArray;

  private ParseObject.ParseName apName;

  protected FieldValue( PdfField owner, ParseObject.ParseName name )
  {
    this.owner = owner;
    this.apName = name;
    this.dirty = false;
  }

  protected FieldValue( PdfField owner, String n )
  {
    this.owner = owner;
    if ( n != null )
    {
      strValue = new String( n );
    }
    this.dirty = false;
  }

  protected FieldValue( PdfField owner, String[] sArray )
  {
    this.owner = owner;
    if ( sArray != null )
    {
      strArray = new String[sArray.length];

      // The constructor copies the caller's array, whereas setArray stores the passed reference as
      // it is.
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

  public ParseObject.ParseName getName()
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
   * Compares the new array against the previous own array. A length change, a switch to null, or a
   * differing element whose old entry is non-null marks the value dirty: {"a","b"} to {"a","c"}
   * and {"a"} to {"a","b"} both do. This method never clears the flag.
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
   * A switch from a string or array (no previous name) or to a different name marks the value
   * dirty.
   */
  public void setName( ParseObject.ParseName n )
  {
    ParseObject.ParseName oldName = this.apName;
    clearValue();
    this.apName = n;
    if ( ( oldName == null ) || ( ( oldName != null ) && ( oldName.equals( this.apName ) == false ) ) )
    {
      this.dirty = true;
    }
  }

  public void setName( String n )
  {
    setName( new ParseObject.ParseName( n ) );
  }

  /**
   * Dirty when no string was held before, including a switch from a name or array, or when the
   * text changes.
   */
  public void setString( String s )
  {
    if ( ( this.strValue == null ) || ( ( this.strValue != null ) && ( !this.strValue.equals( s ) ) ) )
    {
      this.dirty = true;
    }
    clearValue();
    this.strValue = s;
  }

  /**
   * Writes the string, the name's text, or the array elements joined by spaces into one attribute;
   * an empty or absent value leaves the attribute untouched.
   */
  public void updateXfaAttribute( Document document, Element xmlFormElement, String xfaElementNodeName,
                                  PdfField field )
  {
    if ( isString() )
    {
      xmlFormElement.setAttribute( xfaElementNodeName, getString() );
    }
    else if ( isName() )
    {
      ParseObject.ParseName n = getName();
      xmlFormElement.setAttribute( xfaElementNodeName, n.getString() );
    }
    else if ( ( isArray() ) && ( getArray().length > 0 ) )
    {
      xmlFormElement.setAttribute( xfaElementNodeName,
                                   PdfUtils.Separator.wrap( "", "", getArray(), " " ) );
    }
  }

  /**
   * Other name values become "1" unless the name equals "/Off", which becomes "0". Array values
   * append one <value> child per element and do not remove existing children.
   */
  public void updateXfaNode( Document document, Node xmlFormNode, PdfField field )
  {
    if ( isString() )
    {
      xmlFormNode.setTextContent( getString() );
    }
    else if ( isName() )
    {
      ParseObject.ParseName n = getName();
      // For a radio button that is not merged, the name's text must parse as an integer
      // (Integer.parseInt throws otherwise), and it is written plus one, e.g. 2 becomes 3.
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
   * Only a plain string goes through ectx; names are written with no encryption context, and array
   * elements are encoded as plain text even when ectx is given. An empty array is written as "[]".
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
          outArray[i++ ] = PdfUtils.encodeText( s, null, false );
        }
        output.writeBytes( PdfUtils.Separator.wrap( "[", "]", outArray, " " ) );
      }
      else
      {
        output.writeBytes( "[]" );
      }
    }
  }
}

/**
 * Entries of the field dictionary that are kept only to be written back unchanged.
 */
static class Passthru
{
  /**
   * parsedFieldType is the raw /FT name, parentRef is the unresolved /Parent reference, and
   * kidArray is the raw /Kids array, all as read by parseFieldDictionary.
   */
  String parsedFieldType;
  PDFRef parentRef;
  PDFArray kidArray;

  Passthru( PdfField owner )
  {
  }
}

/**
 * The terminal fields (those with no field kids) that the filter accepts, in depth-first order.
 */
public static class RequiredUnfilledIterator implements Iterable
{
  private final List _fields = new ArrayList();

  public RequiredUnfilledIterator( PdfField root, PdfField.DepthFirstIterator.FieldFilter filter )
  {
    // The list is filled once here from a pre-order snapshot, so later changes to the tree are not
    // reflected.
    for ( Iterator i = new DepthFirstIterator( root, filter ); i.hasNext(); )
    {
      PdfField field = (PdfField)i.next();
      if ( !field.hasFieldKids() )
      {
        _fields.add( field );
      }
    }
  }

  public Iterator iterator()
  {
    return _fields.iterator();
  }
}
}
