/*
 * Parses a file and, for each Field element, collects the Code attribute of every Value element
 * started inside it. When the Field ends, it passes the Name attribute and those codes to the
 * listener.
 */
package RenveTec;

import java.util.Vector;

class FieldHandler extends Document
{
	private FieldListener target;
	private Vector values=null;
	private String fieldName=null;

	public FieldHandler(FieldListener ctrlObj) 
	{
		super(null,new Object());
		target=ctrlObj;
	}

	public void load(String fileName)
	{
		// Clears state left by an earlier load before the parser is reset and run.
		fieldName=null;
		values=null;
		reset();
		setValidating(false);
		parse(fileName);
	}

	@Override
	public void startElement(String ns, String name, String qName, boolean attrs)
	{
		if(name.equalsIgnoreCase("Field"))
		{
			values=new Vector();
			fieldName=getAttribute("Name");
		}
		else if(name.equalsIgnoreCase("Value")) values.add(getAttribute("Code"));
	}

	@Override
	public void endElement(String ns, String name, String qName, boolean attrs)
	{
		if(name.equalsIgnoreCase("Field"))
		{
			target.fieldLoaded(fieldName,values);
			fieldName=null;
			values=null;
		}
	}
}
