/*
 * Splits EDI text into Segment tokens one character at a time under four states. State 0 reads the
 * tag, 1 reads element values, and 2 and 3 read composite components and their sub-parts. A
 * release character escapes the next character. Element separators add empty RepeatingElement
 * entries that the state handlers then fill. A segment terminator hands the finished token to the
 * listener and resets. flushToken emits an unterminated last segment, and closeTag is a separate
 * path that collects XML-form segments for an X12XmlConverter.
 */
package RenveTec;

/**
 * Simple parser for segments.
 */
public class SegmentParser extends NodeBase {
	
	// 0 = initial, 1 = field, 2 = first composite part, 3 = following composite part
	private int state;
	/**
	 * Holds the characters of the tag, value or component being read. Every setState call clears
	 * it, so its text must be taken first.
	 */
	private StringBuffer buffer = new StringBuffer();
	private Delimiters delimiters = new Delimiters();
	private Segment token;
	private Segment lastToken;
	/**
	 * Set by the release character. The next character goes into the buffer as is, even a
	 * delimiter or terminator.
	 */
	private boolean escaped;
	/**
	 * Schema definition linked to each new token; resetState clears it after every segment.
	 */
	private SegmentDef segment;
	private SegmentFactory segmentFactory = new SegmentFactory();
	private EdiListener listener;
	
	public SegmentParser() {
		
		reset();
		this.state = 0;
		this.escaped = false;
		this.token = null;
		this.lastToken = null;
		this.segment = null;
		this.listener = null;
	}
	
	public void setListener(EdiListener listener) {
		
		// Drops any half-read segment and the last token without notifying the old listener.
		this.reset();
		this.listener = listener;
		this.token = null;
		this.lastToken = null;
		this.segment = null;
	}
	
	public void setDelimiters(Delimiters delimiters) {
		
		this.delimiters.copyFrom(delimiters);
	}
	
	public void setCurrentSegment(SegmentDef segment) {
		
		this.segment = segment;
	}
	
	public Segment getLastToken() {
		
		return this.lastToken;
	}
	
	public void resetState() {
		
		this.setState(0);
		this.token = null;
		this.segment = null;
	}
	
	/**
	 * Reset without triggering a listener event.
	 */
	public void reset() {
		
		this.resetState();
	}
	
	public void flushToken() throws EdiException {
		
		// Emits a pending segment that has no terminator yet, its buffered value stored as a
		// terminator would store it (CR when none is set). Does nothing if no segment has started.
		if (this.token != null) {
			
			char end = delimiters.getSegmentTerminator() != 0 ? delimiters.getSegmentTerminator() : '\r';
			if (this.state == 1 && this.getBufferLength() > 0)
				this.flushValue(end);
			else if (this.state == 2)
				this.parseCompositeFirst(end);
			else if (this.state == 3)
				this.parseCompositeNext(end);
			this.setLastToken(this.token);
			this.resetState();
		}
	}
	
	public void parseText(String data) throws EdiException {
		
		for (int i = 0; i < data.length(); i++)
			this.parseChar(data.charAt(i));
	}
	
	public void parseChar(char value) throws EdiException {
		
		int oldState = this.state;
		if (escaped) {
			
			buffer.append(value);
			escaped = false;
			return;
		}
		
		if (value == delimiters.getReleaseCharacter()) {
			
			escaped = true;
			return;
		}

		switch (this.state) {
		case 0:
			this.parseInitial(value);
			break;
		case 1:
			this.parseField(value);
			break;
		case 2:
			this.parseCompositeFirst(value);
			break;
		case 3:
			this.parseCompositeNext(value);
			break;
		default:
			break;
		}
		
		// Runs after the state handler, so at a separator the finished value lands in the old last
		// element before a new empty one is added. For N1*AB*CD with * as separator, the first *
		// both ends the tag and is a separator, yet adds only one element, since the conditions
		// are joined by or.
		if (this.token != null) {
			
			// Start a new element after the tag or at an element separator.
			if (oldState == 0 && this.state == 1 || value == delimiters.getElementSeparator() || value == delimiters.getTagSeparator()) {
				
				RepeatingElement emptyElement = new RepeatingElement();
				token.addElement(emptyElement);
			}
			else
			
			// close off the current repetition
			if (value == delimiters.getRepetitionSeparator())
				token.closeLastElement();
		}
		
		if (this.isTerminator(value)) {
			
			boolean hasToken = (this.token != null);
			if (hasToken) {
				
				// A value still in the buffer is stored before the token is handed on. A
				// terminator with no token only resets.
				if (this.state == 1 && this.getBufferLength() > 0)
					this.flushValue(value);
				
				this.setLastToken(this.token);
			}
			
			this.resetState();
		}
	}
	
	public void closeTag(char value, X12XmlConverter converter) throws EdiException {
		
		this.buffer.append(value);
		// Characters accumulate until '>'. A failed parse with the error flag set drops them, and
		// a non-empty message throws 1099. Otherwise the text is kept so later characters can
		// complete it.
		if (value == '>') {
		
			boolean hasError[] = new boolean[1];
			String result[] = new String[1];
			Segment parsed = converter.parseSegment(this.buffer.toString(), hasError, result);
			if (parsed != null) {
				
				this.token = parsed;
				this.setLastToken(this.token);
				this.resetState();
			} else if (hasError[0])
				this.buffer.setLength(0);
			else if (result[0] != null && result[0].length() > 0)
				throw new EdiException(1099, result[0]);
		}
	}
	
	protected boolean isTerminator(char value) {
		
		return (delimiters.isSegmentTerminator(value));
	}
	
	protected boolean isSeparator(char value) {
		
		return (delimiters.isBasicDelimiter(value));
	}
	
	protected void parseInitial(char value) {
		
		// Whitespace before the tag is ignored unless it is the tag separator, which may
		// then act as a delimiter.
		if (EdiUtil.isWhitespaceChar(value) && value != delimiters.getTagSeparator())
			return;
		
		if (this.isSeparator(value)) {
			
			// A delimiter after the tag text ends the tag and opens the segment.
			this.startToken();
		} else {
			
			//
			// Strip off the leading CR and/or LF chars.
			//
			if (this.buffer.length() == 0 && (value == '\r' || value == '\n')) {
				
				return;
			} else {
				
				buffer.append(value);
			}
		}
	}
	
	protected void startToken() {
		
		// The listener receives the tag through onSegmentTag before the schema is linked; setState
		// then clears the tag from the buffer.
		this.token = this.segmentFactory.createSegment();
		this.token.setSegmentId(this.getBufferText());
		this.notifyText(token.getSegmentId());
    if (segment != null)
      this.token.linkSchema(segment);
		this.setState(1);
	}
	
	protected void parseField(char value) {
	  
		if (delimiters.isComponentSeparator(value) || delimiters.isBasicDelimiter(value)) {
			this.flushValue(value);
		} else {
			this.buffer.append(value);
		}
	}
	
	protected void flushValue(char value) {
		
		boolean isComposite = false;
		// Looks up the schema entry for the element being filled, which is the last one added.
		SchemaComponent component = this.token.getSchemaElement(this.token.getElementCount() - 1);
		if (delimiters.isComponentSeparator(value))
			isComposite = true;
		else if (component != null)
			isComposite = component.isComposite();
		RepeatingElement field = this.token.getLastElement();
		field.setSchema(component);
		
		if (isComposite) {
			// Assigns state directly rather than through setState, so the buffered text survives
			// and becomes the first component in parseCompositeFirst.
			state = 2;
			parseCompositeFirst(value);
		} else {
			field.setCurrentValue(this.getBufferText());	
			setState(1);	   
		}
	}

	protected int getBufferLength() {
		
		return this.buffer.length();
	}
	
	protected String getBufferText() {
		
		return this.buffer.toString();
	}
	
	protected int getState() {
		
		return this.state;
	}
	
	protected SegmentDef getCurrentSegment() {
		
		return this.segment;
	}
	
	protected void notifyListener(EdiFormatBase syntax) {
		
		if (listener != null) {
			
			this.listener.resolveSchema(syntax, this.token.getSegmentId());
			// If a segment definition is held once resolveSchema returns, it is linked to the
			// token.
			if (this.segment != null)
				this.token.linkSchema(this.segment);
		}
	}
	
	private void parseCompositeFirst(char value) {
		
		ElementComponent component;
		if (delimiters.isSubComponentOrAnyDelimiter(value)) {
			
			component = new ElementComponent();
			component.setName(this.getBufferText());
			token.addComponent(component);
			// At a sub-component separator the first component is left unnamed. The buffered text
			// moves into a repetition component, because parseCompositeNext reads the same buffer.
			if (this.delimiters.isSubComponentSeparator(value)) {
				
				component.setName("");
				this.parseCompositeNext(value);
				return;
			}
			
			// A basic delimiter ends the composite and returns to field state. Any other delimiter
			// stays in state 2 with a cleared buffer.
			if (this.delimiters.isBasicDelimiter(value)) {
				
				this.token.formatLastElement(delimiters);
				this.setState(1);
			} else {
				
				this.setState(2);
			}
		} else {
			
			this.buffer.append(value);
		}
	}
	
	private void parseCompositeNext(char value) {
		
		ElementComponent component;
		if (delimiters.isSubComponentOrAnyDelimiter(value)) {
			
			component = new ElementComponent();
			component.setName(this.getBufferText());
			this.token.addRepetitionComponent(component);
			// A basic delimiter closes the element. A component separator closes the component and
			// returns to state 2. A sub-component separator stays in state 3.
			if (delimiters.isComponentOrBasicDelimiter(value)) {
				
				if (this.delimiters.isBasicDelimiter(value)) {
					
		    	this.token.formatLastElement(delimiters);
					this.setState(1);
				} else {
					
		    	this.token.formatLastComponent(delimiters);
		    	this.setState(2);
				}
			} else {
				
				this.setState(3);
			}
		} else {
			
			this.buffer.append(value);
		}
	}
	
	protected void setLastToken(Segment token) {
		
		lastToken = token;
		if (listener != null) {
			
			// Every completed segment reaches the listener through prepareSegment, then onSegment.
			this.listener.prepareSegment(token);
			this.listener.onSegment(token);
		}
	}
	
	protected void notifyText(String data) {
		
		// Called once per segment, with the tag only.
		if (this.listener != null)
			this.listener.onSegmentTag(data);
	}
	
	private void setState(int state) {
		
		this.state = state;
		this.escaped = false;
		this.buffer.setLength(0);
	}
}
