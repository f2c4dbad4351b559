import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

// Frame for Error Rate	
class ErrorFrame extends Frame implements WindowListener, ActionListener, ItemListener, TextListener {
	MenuItem Close, Init, Save, Read;
	MenuItem Prefer;
	
	GraphPanel graph;

	TextField[][][][] vtext;
	TextField ymin, ymax, xfm, xto, xmf, pos, nparam, yval, xpcnt, xsplit, ysplit;
	Checkbox yadjust, xadjust, xsum, recalc;
	Checkbox gdelta, gcog, gpcnt, gxpcnt, gavg;
	Button draw;
	Choice slist, clist, elist;

	int[][][] erramt;			// "#amnt" : absolute value
	int[][][] diff;				// "#diff" : diff between previous and current [#amnt]
	long[][][] tdelta;			// logical integral value
	long  starttime, nowtime, lasttime;			// absolute time
	Vector edb;
	boolean first = true;
	
	int Xfm, Xto;
	double Ymin, Ymax;
	
	String[] etype = {"FEC", "CRC", "HEC"};
	String[] ctype = {"Fast", "Inter", "Total"};
	String[] vtype = {"#AMNT", "#DIFF", "DELTA", "PRIOR", "MEAN", "MAVG"};
	String[] stype = {"Downstream", "Upstream"};	
	
	PreferInfo pi;
		
	public void initvar() {
		first = true;
		erramt = new int[stype.length][ctype.length][etype.length];			// "#amnt" : absolute value
		diff = new int[stype.length][ctype.length][etype.length];			// "#diff" : diff between previous and current [#amnt]
		tdelta = new long[stype.length][ctype.length][etype.length];		// logical integral value
		edb = new Vector();
		starttime = 0;
		
		Xfm = 0;
		Xto = 0;
		
		// The Total row holds only index k == 0; its other two entries have no TextField, so
		// calling setText on them would throw.
		for(int i=0; i<stype.length; i++)
			for(int j=0; j<ctype.length; j++)
				for(int k=0; k<etype.length; k++)
					for(int l=0; l<vtype.length; l++)
						if((j != 2) || (k == 0))
							vtext[i][j][k][l].setText("");
		System.gc();					// release memory
	}
		
	public ErrorFrame(Frame f, String title, PreferInfo pi) {
		super(title);
		this.pi = pi;
		addWindowListener(this);

		MenuBar  mb = new MenuBar();
		setMenuBar(mb);
		
		Menu ma = new Menu("File");
		mb.add(ma);
		Close = new MenuItem("Close");
		ma.add(Close);
		Close.addActionListener(this);
		Save = new MenuItem("Save");
		ma.add(Save);
		Save.addActionListener(this);
		Read = new MenuItem("Read");
		ma.add(Read);
		Read.addActionListener(this);
		
		Menu mb2 = new Menu("Edit");
		mb.add(mb2);
		Prefer = new MenuItem("Preference");
		mb2.add(Prefer);
		Prefer.addActionListener(this);
		Init = new MenuItem("Manipulate DB");
		mb2.add(Init);
		Init.addActionListener(this);
		
		// create text fields (number of (stype) : number of (ctype) : number of (etype) : number of (vtype))
		vtext = new TextField[stype.length][ctype.length][etype.length][vtype.length];

		// set attributes to components in GUI frame
		this.setLayout(new BorderLayout());
		this.setBackground(Color.pink);
		this.setForeground(Color.black);
		
		// create panel for utype, etype
		Panel pa = new Panel();
		pa.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));	// NORTH
    this.add("North", pa);				// add to frame
    
    // create panel for utype, etype
		Panel pb = new Panel();
		pb.setLayout(new BorderLayout());										// create border layout
		pa.add(pb);	
    
		Panel pb1 = new Panel();					// create panel for upper and lower
		pb1.setLayout(new GridLayout(2, 1));
    pb.add("North", pb1);				// add to pb
    for(int i =0; i< 2; i++)
    	pb1.add(new Label(""),i);
	    
	  // create utype components
		Panel pb2 = new Panel();					// create panel for upper and lower
		pb2.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    pb.add("Center", pb2);				// add to pb
    
		// create panel
		Panel pc1 = new Panel();
		pc1.setLayout(new GridLayout(7, 1));
	  pb2.add(pc1);
		for(int i=0; i<7; i++)
			if(i%3 == 0)
				pc1.add(new Label(ctype[i/3]),i);			// add ctype label
			else
				pc1.add(new Label(""),i);							// add blank label
		
		// create panel
		Panel pc2 = new Panel();
		pc2.setLayout(new GridLayout(7, 1));
	  pb2.add(pc2);	
		// create panel
		for(int i=0; i<7; i++)
			if(i==6)
				pc2.add(new Label(""),i);											// add blank label
			else
				pc2.add(new Label(etype[i%3]),i);							// add err type label
    
    
    // create panel for statistics
		Panel px = new Panel();
		px.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    pa.add(px);				// add to pa
		
		for(int i=0; i<stype.length; i++) {
		  // create panel for upper and lower
		  Panel pd = new Panel();
			pd.setLayout(new BorderLayout());
      px.add(pd);
			if(i == 0)
				px.add(new Label(""));
		  {	// create stype label
				Panel p2 = new Panel();
				p2.setLayout(new BorderLayout());
		    pd.add("North", p2);
				{
			    Panel p3 = new Panel();
					p3.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
			    p2.add("North", p3);
					p3.add(new Label(stype[i]));					// create stype info
		    }	// create stype label

				// create upper and lower
				Panel p4 = new Panel();
				p4.setLayout(new GridLayout(1, vtype.length));
		    p2.add("Center", p4);
				{	// create vtype name
					for(int j=0; j<vtype.length; j++)
		        p4.add(new Label(vtype[j]),j);			// add title
		    }	// create vtype name
				
				// create TextField for upper and lower
				Panel p5 = new Panel();
				p5.setLayout(new GridLayout(7, vtype.length));
		    pd.add("Center", p5);
				{
					for(int j=0; j<7; j++) {
  					for(int k=0; k<vtype.length; k++) {
							// Only seven rows are built per direction: rows 0-2 are Fast
							// FEC/CRC/HEC, rows 3-5 are Inter, and row 6 maps to [2][0], the
							// single Total cell. vtext[i][2][1] and [2][2] stay null, which is why
							// every loop skips (j == 2 && k != 0). The grid slot j*6+k equals
							// j*vtype.length + k%vtype.length.
							p5.add(vtext[i][j/3][j%3][k] = new TextField(6), j*vtype.length+k%vtype.length);
  						vtext[i][j/3][j%3][k].setEditable(false);					// cant edit !!
							vtext[i][j/3][j%3][k].setBackground(Color.pink);	// set initial color
						}
          }
				}
			}	// create stype label
		}
			
    
    // other screen
		Panel pf = new Panel();
		pf.setLayout(new BorderLayout());
    this.add("Center", pf);
    
		Panel pg = new Panel();					// create panel for upper and lower
		pg.setLayout(new GridLayout(2,1));
    pf.add("North", pg);				// add to pf

		Panel ph1 = new Panel();
		ph1.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		pg.add(ph1, 0);

		// create components of upper grid
		ph1.add(draw = new Button("DRAW"));				// add button
		ph1.add(slist = new Choice());
		{
			slist.add("Down");
			slist.add("Up");
		}
    ph1.add(clist = new Choice());
    {
    	clist.add("Fast");
    	clist.add("Inter");
    	clist.add("Total");
    	// Total is the default, so the error-type list starts disabled, showing "N/A".
    	clist.select(2);
    }
		ph1.add(elist = new Choice());
    {
    	elist.add("FEC");
    	elist.add("CRC");
    	elist.add("HEC");
    	elist.add("N/A");
    	elist.select(3);
    	elist.setEnabled(false);		// disabled
    }
   	ph1.add(new Label("|"));
   	
	  ph1.add(yadjust = new Checkbox("Y", false));
	  ph1.add(this.ymin = new TextField(2));
	  ph1.add(new Label("-"));
	  ph1.add(this.ymax = new TextField(2));
	  
		ph1.add(new Label("|"));

    ph1.add(xadjust = new Checkbox("X", false));
	  ph1.add(this.xfm = new TextField(2));
		ph1.add(new Label("-"));
	  ph1.add(this.xto = new TextField(2));
		ph1.add(new Label("/"));
	  ph1.add(this.xsplit = new TextField());
	  
	  ph1.add(new Label("|"));
		ph1.add(xsum = new Checkbox("PT", false));
	  ph1.add(this.xmf = new TextField());

		ph1.add(new Label("|"));
	  ph1.add(recalc = new Checkbox("ReCalc", false));
	  
	  
		{
			Panel ph2 = new Panel();	// create lower panel
			ph2.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
			pg.add(ph2, 1);
			
			// create components of lower panel
		    
	    ph2.add(gdelta = new Checkbox("Delta", true));
	    	
			ph2.add(new Label("|"));
			ph2.add(gcog = new Checkbox("CoG:N", true));
	  	ph2.add(this.nparam = new TextField());

			ph2.add(new Label("|"));
	    ph2.add(gpcnt = new Checkbox("%-Line", true));

			ph2.add(new Label("|"));
	    ph2.add(gavg = new Checkbox("A-Line", true));

			ph2.add(new Label("|"));
	    ph2.add(gxpcnt = new Checkbox("Y:", false));
	    ph2.add(this.yval = new TextField(2));
	    ph2.add(new Label("="));
	    ph2.add(this.xpcnt = new TextField(2));
	    ph2.add(new Label("%"));

			ph2.add(new Label("|"));
      ph2.add(this.pos = new TextField(25));
      pos.setEditable(false);
      pos.setBackground(Color.pink);
		}
		
    graph = new GraphPanel(this);
	  pf.add("Center", graph);

		// enable action listener
		draw.setActionCommand(draw.getLabel());
		draw.addActionListener(this);
		clist.addItemListener(this);
		ymin.addTextListener(this);
		ymax.addTextListener(this);
		xfm.addTextListener(this);
		xto.addTextListener(this);
		xmf.addTextListener(this);
		yval.addTextListener(this);
		xpcnt.addTextListener(this);
		pack();
		
	  // The height is doubled after pack so the graph panel gets room beyond its preferred size.
	  setSize(getSize().width, getSize().height*2);

		initvar();
	}

/**
 * Times are whole seconds. On the first call, the start and last-sample times are fixed and edb is
 * seeded with an empty entry unless a file load already filled it.
 */
public void setTime() {
	// get system time in seconds
	nowtime = System.currentTimeMillis()/1000;	
	if(first) {			// if first, do special process
		first = false;
		starttime = nowtime;
		lasttime = nowtime;
		if(edb.size() == 0)
			edb.addElement(new ErrorInfo());			// set initial value
	}
}
		
// function for set data to text area line
public void setItem(int i, int j, int k, String data) {
	try {
		// Unparsable input counts as 0.
		erramt[i][j][k] = Integer.parseInt(data);	// convert to int
	} catch (Exception e) {
		erramt[i][j][k] = 0;
	}
}

// function for calculate value
public void calcAll() {
	
	// [down/up][fast/inter][fec/crc/hec]
	for(int i=0; i<2; i++) {
		for(int j=0; j<2; j++)
			for(int k=0; k<3; k++) {
				calcDiff(i,j,k);
			}
	}

	for(int i=0; i<2; i++) {
		calcDiff2(i);
	}
	
		// calculate # item
	for(int i=0; i<stype.length; i++) {
		for(int j=0; j<ctype.length; j++)
			for(int k=0; k<etype.length; k++)
				if((j != 2) || (k == 0))
					calcItem(i, j, k);
	}

	// A history entry is added only once per analysis cycle, given in minutes. nowtime and
	// lasttime are in seconds, hence the factor of 60.
	if(nowtime < lasttime + pi.getAnaCycle()*60)
		return;
	
	System.gc();					// release memory
	ErrorInfo ei = new ErrorInfo();
	// Entry times are stored as seconds relative to starttime. Elsewhere starttime is added back
	// to get the absolute time.
	ei.setTime((int)(nowtime-starttime));

	for(int i=0; i<stype.length; i++) {
		for(int j=0; j<ctype.length; j++)
			for(int k=0; k<etype.length; k++) {
				if((j != 2) || (k == 0))
					ei.setItem(i, j, k, tdelta[i][j][k]);
			}
	}
	edb.addElement(ei);						// add history element

	// calcrate mcore and core average
	for(int i=0; i<stype.length; i++) {
		for(int j=0; j<ctype.length; j++)
			for(int k=0; k<etype.length; k++)
				if((j != 2) || (k == 0))
					calcFix(i, j, k);
	}
	lasttime = nowtime;
	
	// This repaints immediately on the calling thread, so the graph reflects the new entry.
	graph.update(graph.getGraphics());
	
	// save backup of data
	save_file(pi.getDirName() + "backup.his");
}


// function for calculate value by each item
public void calcFix(int i, int j, int k) {
	// The first entry is the empty seed from setTime, so at least two entries are needed before
	// any statistic is computed.
	if(edb.size() <= 1)				// too small size of data
		return;
	
	CalcEngine ca = new CalcEngine(edb, pi.getXrange());				// create calcurate engine
	ca.setIndex(i, j, k);

	// calcurate delta
	double dal = ca.calcDelta(ca.getLength()-1);
	vtext[i][j][k][3].setText(String.valueOf(round(dal)));
	
	double mcore;
	
	// calcurate percent point of (0.50)
	if((mcore = ca.calcPerVal(0.50)) > 0) {
		mcore = round(mcore);
		{
			try {
				// The new median is compared with the one on display: red means it went up, blue
				// means down, and pink means unchanged. If the old text does not parse, the colour
				// is left as it is.
				double beforeval = (new Double(vtext[i][j][k][4].getText())).doubleValue();
				if(mcore > beforeval)
					vtext[i][j][k][4].setBackground(Color.red);
				else if(mcore < beforeval)
					vtext[i][j][k][4].setBackground(Color.blue);
				else
					vtext[i][j][k][4].setBackground(Color.pink);
			} catch (Exception e) {
			}
		}
		vtext[i][j][k][4].setText(String.valueOf(mcore));
	} else {
		mcore = ca.calcMovAvrg();
		vtext[i][j][k][4].setText("*" + String.valueOf(round(mcore)));
	}

	// calcurate moving wave
	double mavg = ca.calcMovAvrg();
	vtext[i][j][k][5].setText(String.valueOf(round(mavg)));		
}

/**
 * This must run before calcItem in the same cycle. calcItem overwrites column 0 with the new
 * amount, and this method reads column 0 as the previous amount.
 */
public void calcDiff(int i, int j, int k){
	
	if(j == 2)				// no summary
		return;
	
	int am = erramt[i][j][k];		// absolute value
	
	// When the field is empty or not a number, as on the first cycle after initvar, the previous
	// value is taken to be the current one, so the diff is 0.
	int beforeval = 0;
	try {
		beforeval = Integer.parseInt(vtext[i][j][k][0].getText());
	} catch (Exception ex) {
		beforeval = am;
	}
	
	// counter was reset: use absolute value
	int ret = am - beforeval;
	if(ret < 0)
		ret = am;
	
	diff[i][j][k] = ret;				// update difference
	return;
}

// calculate summary value
public void calcDiff2(int i){
	// Both directions' Total slots are rebuilt on every call, whatever i is. Only the error types
	// enabled in the preferences are added, for Fast and Inter.
	for(int i2=0; i2<2; i2++) {			// reset value
		diff[i2][2][0] = 0;
		for(int j=0; j<2; j++)
			for(int k=0; k<3; k++)
				if(isErrInc(k)) {
					diff[i2][2][0] += diff[i2][j][k];	// add each error
			
				}
	}
}

// judge whether error includes to summary value
public boolean isErrInc(int typ){
	if(((typ == 0) && pi.isFecInc())
	|| ((typ == 1) && pi.isCrcInc())
	|| ((typ == 2) && pi.isHecInc()))
	    return true;
	return false;
}

// function for calculate value by each item
public void calcItem(int i, int j, int k) {
	
	double dal = 0;
	
	// update erramt
	int am = erramt[i][j][k];
	vtext[i][j][k][0].setText(String.valueOf(am));
	
	// update difference
	int d = diff[i][j][k];
	vtext[i][j][k][1].setText(String.valueOf(d));
	if(d != 0)
		vtext[i][j][k][1].setBackground(Color.white);
	else if(vtext[i][j][k][1].getBackground() != Color.pink)
		vtext[i][j][k][1].setBackground(Color.pink);
	
	// integrate tdelta
	tdelta[i][j][k] += d;
	
	// culcurate average value
	ErrorInfo ei = (ErrorInfo)edb.elementAt(edb.size()-1);
	// DELTA is the rate since the last history entry: the growth of the running total divided by
	// the seconds elapsed. For example, a total of 500 against 440 stored, 30 s ago, gives 2.0. If
	// no time has passed, the old text is kept and dal stays 0 for the colouring below.
	long t = starttime + ei.getTime();
	if(t != nowtime) {
		dal = (double)(tdelta[i][j][k] - ei.getItem(i,j,k)) / (nowtime - t);
		vtext[i][j][k][2].setText(String.valueOf(round(dal)));		
	}
	
	{
		try {
			// A DELTA above 2x MEAN turns yellow and one at or above 3x turns red. A MEAN shown
			// with the "*" prefix fails to parse, so the cell falls back to pink.
			double mcore = (new Double(vtext[i][j][k][4].getText())).doubleValue();
			if(dal > 2*mcore)
				if(dal < 3*mcore)
					vtext[i][j][k][2].setBackground(Color.yellow);
				else
					vtext[i][j][k][2].setBackground(Color.red);
			else
				vtext[i][j][k][2].setBackground(Color.pink);
		} catch (Exception e) {
			vtext[i][j][k][2].setBackground(Color.pink);			// set initial color
		}
	}
}

// callback function from graph panel
public void paintCallBack() {
	double[][] data;
	Point[] pa;
	double[] out;
	CalcEngine calc, calc2 = null;
	double mcore = -1, mavg = 0;
	int n =0;
	
	// size check
	int size = edb.size();
	if(size <= 1)
		return;

	// create new array from ArrayList
	int first = 0, last = size-1, fm = 1;
	
  // check x range
	if(!xadjust.getState())	{				// auto range
		// In auto range, the walk goes back from the newest entry until it finds one more than
		// getXadjust() days older; 1 day is 86400 s. That entry becomes the first point, or index
		// 0 if none is that old.
		int absfm = ((ErrorInfo)edb.elementAt(size-1)).getTime();
		n = size-1;
		while(n > 0) {
			if(absfm > ((ErrorInfo)edb.elementAt(n)).getTime() + pi.getXadjust()*24*3600)
				break;
			n--;
		}
		first = n;
	} else {
		try {
			first = Integer.parseInt(xfm.getText());
		} catch(Exception e) {
		}
		try {
			last = Integer.parseInt(xto.getText());
		} catch(Exception e) {
		}
	}
	if(xsum.getState()) {
		try {
			fm = Integer.parseInt(xmf.getText());
		} catch(Exception e) {
		}
	}
	

	// An out-of-range last index, or 0, which leaves no interval to draw, means the newest entry.
	// A first index not below last restarts the range at 0.
	if((last >= size) || (last <= 0))
		last = size-1;
	if((first >= last) || (first < 0))
		first = 0;
	if(fm <= 0)
		fm = 1;
	
	Xfm = first;
	Xto = last;

	// calculate size
	int dsize = (last-first);
	// s points are taken every fm entries, with the last entry always included. For example,
	// first=0, last=10, fm=3 gives indices 0, 3, 6, 9 and 10 (s=5). With fm=5 the indices are 0,
	// 5, 10 (s=3).
	int s;
	if(dsize%fm == 0) {						// include [last] point
		s = dsize/fm;
		s = s+1;
		
	} else {													// need to add [last] point
		s = dsize/fm;
		s = s+2;
	}
	
	ErrorInfo[] eia = new ErrorInfo[s];
	for(n=0; n<s-1; n++)
		eia[n] = (ErrorInfo)edb.elementAt(first+n*fm);
	eia[s-1] = (ErrorInfo)edb.elementAt(last);
	
	// create data (DELTA, NPNT)
	data = new double[2][s];
	
	// create pa
	pa = new Point[s];
	for(n=0; n<s; n++)
		pa[n] = new Point(0, 0);
	
	calc = new CalcEngine(eia);

	if(!recalc.getState())
		calc2 = new CalcEngine(edb, pi.getXrange());
	
	// create Time line
	int[] atime = calc.getTime();													// absolute 
	for(n=0; n<s; n++)
		pa[n].x = atime[n];															// set to mcore, to delta
	
	// set index of before get value
	int idx, idx2, idx3;
	idx = slist.getSelectedIndex();
	idx2 = clist.getSelectedIndex();
	if(idx2 == 2)
		idx3 = 0;
	else
		idx3 = elist.getSelectedIndex();

	calc.setIndex(idx, idx2, idx3);

	if(!recalc.getState())
		calc2.setIndex(idx, idx2, idx3);

	int np;
	try {
		np = Integer.parseInt(nparam.getText());
		// Only negative values are replaced; 0 is passed through to calcNPntAvrg.
		if(np < 0)
			np = 1;
	} catch (Exception e) {
		np = 1;
	}

	// render delta line (npoint moving average)
	out = calc.calcNPntAvrg(np);
	for(n=0; n<s; n++)
		data[0][n] = out[n];																// set to mcore, np
		
	// render delta line (direct delta)
	out = calc.calcDelta();
	for(n=0; n<s; n++)
		data[1][n] = out[n];																// set to #amnt, lenght

	if(!recalc.getState()) {
		mcore = calc2.calcPerVal(0.50);	// calcurate percent point of (0.50)
		mavg = calc2.calcMovAvrg();																// average value
	} else {
		mcore = calc.calcPerVal(0.50);	// calcurate percent point of (0.50)
		mavg = calc.calcMovAvrg();																// average value
	}
	
	// The unclamped final values are kept so the end labels show the real numbers, not the values
	// capped to the Y range.
	double[] bak = new double[2];
	for(int i=0; i<2; i++)
		bak[i] = data[i][s-1];	
	
	// set 0 to minimum value
	int base = pa[0].x;
	if(base != 0) {
		for(int i=0; i<s; i++)
			pa[i].x -= base;
	}
	
	// check range from user parameta
	double maxl, minl;
	if(yadjust.getState()) {
		try {
			maxl = (new Double(ymax.getText())).doubleValue();
		} catch (Exception e) {
			// Double.MAX_VALUE means no ceiling. A non-positive or unparsable ymax also leaves the
			// top open.
			maxl = Double.MAX_VALUE;
		}
		if(maxl <= 0)
			maxl = Double.MAX_VALUE;
		try {
			minl = (new Double(ymin.getText())).doubleValue();
		} catch (Exception e) {
			minl = 0;
		}
		if(minl < 0)
			minl = 0;
	} else {
		minl = 0;
		// In auto Y range the ceiling is the median times the preference factor, and the floor is
		// 0.
		maxl = mcore*(pi.getYadjust());
	}
	
	// check range and set ceiling if necessary
	for(int j=0; j<2; j++) {
		for(int i=0; i<s; i++) {
			if(data[j][i] > maxl)
				data[j][i] = maxl;
			else if(data[j][i] < minl)
				data[j][i] = minl;
		}
	}
	
	// calculate max/min value (for only rough area)
	double maxi = data[0][0];
	// The extremes are seeded from the two different series and then scanned across both.
	double mini = data[1][0];		// set initial value
	for(int j=0; j<2; j++) {
		for(int i=0; i<s; i++) {
			if(data[j][i] > maxi)
				maxi = data[j][i];
			if(data[j][i] < mini) 
				mini = data[j][i];
		}
	}
	// When a ceiling is set, it becomes the top of the axis even if every value is lower.
	if(maxl != Double.MAX_VALUE)
		maxi = maxl;
	
	Ymin = mini;
	Ymax = maxi;
	
	int iSplitt;
		
	try {
		// The entered split count is doubled; the default, 4, matches an entry of 2.
		iSplitt = 2*(Integer.parseInt(xsplit.getText()));
	} catch (Exception e) {
		iSplitt = 4;
	}
		
	// decide split rate for each axis
	if((!xadjust.getState()) && (yadjust.getState()))
		graph.setGraphAdjust(2*pi.getXadjust(), 4 );
	else if((!xadjust.getState()) && (!yadjust.getState()))
		graph.setGraphAdjust(2*pi.getXadjust(), 2*pi.getYadjust());
	else if((xadjust.getState()) && (!yadjust.getState()))
		graph.setGraphAdjust(iSplitt, 2*pi.getYadjust());
	else if((xadjust.getState()) && (yadjust.getState()))
		graph.setGraphAdjust(iSplitt, 4);
	
	// get graph size
	Point dim = graph.getGraphSize();
	
	// draw X and Y Axis
	graph.drawAxis("Time", "Delta: " + String.valueOf(round(mini)) + "-" + String.valueOf(round(maxi)));
	
	// pa[last].x is already relative to base, so base is added back to get the absolute end time.
	String str = "#"+String.valueOf(first)+"@"+datetime(starttime+base) 
	                      +" - " + "#"+String.valueOf(last)+"@"+datetime(starttime+pa[pa.length-1].x+base);
	
	Point beg = new Point(dim.x, dim.y+10);
	beg.x /= 2;
	graph.drawStr(beg, str, Color.white);

	// adjust hrizontal axis
	for(int i=0; i<s; i++)
		pa[i].x = dim.x*pa[i].x/pa[pa.length-1].x;
	
	// draw line for given y value or percent
	if(gxpcnt.getState()) {
		double dval;
		try {
			dval = (new Double(yval.getText())).doubleValue();
		} catch (Exception e) {
			dval = 0;
		}
		
		double percent;
		try {
			percent = (new Double(xpcnt.getText())).doubleValue();
			percent = percent/100;
		} catch (Exception e) {
			percent = 0;
		}
		
		// A Y value takes precedence. Its percentage is computed and written into xpcnt, and
		// orange marks whichever field was computed.
		if(dval != 0) {
			percent = calc.calcPercent(dval);
			xpcnt.setText(String.valueOf((int)(100*percent)));
			yval.setForeground(Color.black);
			xpcnt.setForeground(Color.orange);
			if((dval <= maxi) && (mini != maxi)) {
				Point ps = new Point(0,0);
				ps.x = pa[s-1].x;
				ps.y = ((int)(dim.y*(dval-mini)/(maxi - mini)));			// adjust for transfer
				graph.drawSplit(ps, Color.orange);
				graph.drawStr(ps, String.valueOf((int)(100*percent)) + "%" , Color.orange);
			}
		} else if(percent != 0) {
			dval = calc.calcPerVal(1-percent);
			yval.setText(String.valueOf(round(dval)));
			yval.setForeground(Color.orange);
			xpcnt.setForeground(Color.black);
			if((dval <= maxi) && (mini != maxi)) {
				Point ps = new Point(0,0);
				ps.x = pa[s-1].x;
				ps.y = ((int)(dim.y*(dval-mini)/(maxi - mini)));			// adjust for transfer
				graph.drawSplit(ps, Color.orange);
				graph.drawStr(ps, String.valueOf(round(dval)), Color.orange);
			}
		}
	}

	// calc percent line
	if(gpcnt.getState()) {
		// Horizontal lines are drawn at 1x, 2x, ... the median, inside the visible range only. A
		// zero median draws none, which also prevents an endless loop.
		for(int i = 1; (i*mcore <= maxi) && (mini != maxi) && (mcore !=0); i++) {
			if(i*mcore < mini)
				continue;
			Point ps = new Point(0,0);
			ps.x = pa[s-1].x;
			ps.y = ((int)(dim.y*(i*mcore-mini)/(maxi - mini)));			// adjust for transfer
			
			graph.drawSplit(ps, Color.blue);
			double percent = calc.calcPercent(i*mcore);
			graph.drawStr(ps, String.valueOf((int)(100*percent)) + "%" , Color.blue);
		}
	}
		
	// draw moving average
	if((gavg.getState()) && (mavg <= maxi) && (mavg >= mini) && (mini != maxi)) {
		Point ps = new Point(0,0);
		ps.x = pa[s-1].x;
		ps.y = ((int)(dim.y*(mavg-mini)/(maxi - mini)));			// adjust for transfer
		graph.drawSplit(ps, Color.pink);
			
		double percent = calc.calcPercent(mavg);
		graph.drawStr(ps, String.valueOf((int)(100*percent)) + "%" , Color.pink);
	}

	if(gdelta.getState()) {
		for(n =1; n<s; n++) {
			if(maxi != mini)
				pa[n].y = ((int)(dim.y*(data[1][n]-mini)/(maxi - mini)));			// adjust for transfer
			else
				pa[n].y = dim.y;																			// adjust for transfer
		}
		graph.drawStep(pa, Color.red);
		graph.drawStr(pa[pa.length-1], String.valueOf(round(bak[1])), Color.red);
	}
	if(gcog.getState()) {
		for(n=0; n<s; n++) {
			if(maxi != mini)
				pa[n].y = ((int)(dim.y*(data[0][n]-mini)/(maxi - mini)));			// adjust for transfer
			else
				pa[n].y = dim.y;																			// adjust for transfer
		}
		graph.drawLinar(pa, Color.cyan);
		graph.drawStr(pa[pa.length-1], String.valueOf(round(bak[0])), Color.cyan);
	}
	
	return;
}

// function for rounding value down to effective digits
public double round(double in) {
	int n = 1;
	for(int i=0; i<pi.getEffDigit(); i++) {
		n *= 10;
	}
	return ((double)((long)(in*n)))/n;
}

// callback function for select menu item
public void actionPerformed(ActionEvent ae) {
	String cmd = ae.getActionCommand();
	

	// Close Menu
	if (cmd.equals(Close.getActionCommand())) {
		this.setVisible(false);
	}
	// Manipulate DB Menu
	else if (cmd.equals(Init.getActionCommand())) {
		mandb();
	}
	else if (cmd.equals(Save.getActionCommand())) {
		save();
	}
	else if (cmd.equals(Read.getActionCommand())) {
		read();
	}
	else if (cmd.equals(Prefer.getActionCommand())) {
		new ErrorPreferDialog(this, "Preference...", pi);
	}
	else if (cmd.equals(draw.getActionCommand())) {
		graph.update(graph.getGraphics());
	}
}

// function for manipulate db
public void mandb() {
	ManDbDialog dlg =new ManDbDialog(this, "Manipulate DB Entries");
	if(dlg.isOkPushed()){
		if(dlg.isDeleteSelected()){
			int n = dlg.getXto();
			// Between 1 and size-1 of the oldest entries can be removed, so at least one entry
			// always remains for calcItem.
			if((n <=0) || (n >= edb.size())){
				new NoticeDialog(this, "Input Error", "Number should be 1 to "+String.valueOf(edb.size()-1), true);
				return;
			}
			for(int i=0; i<n; i++) {
				edb.removeElementAt(0);											// remove before point
			}
		} else if(dlg.isInitSelected()) {
			initvar();
		}		
	}
}

// callback function for select item
public void itemStateChanged(ItemEvent te) {
	
	if(te.getSource().equals(clist)) {
		// "N/A" exists as a fourth item only while Total is selected. Total has just one cell, and
		// paintCallBack forces index 0 for it.
		if(clist.getSelectedIndex() == 2) {
			elist.setEnabled(false);					// disenable elist
			if(elist.getItemCount() == 3){
				elist.add("N/A");
				elist.select(3);
			}
		} else {
			elist.setEnabled(true);
			if(elist.getItemCount() == 4)
				elist.remove(3);
		}
	}
}

// callback function for text edit listener
public void textValueChanged(TextEvent te) {
	
	if(te.getSource().equals(ymin)) {
		// Typing a bound turns the range checkbox on. It is turned off only when both bounds are
		// empty.
		if(!ymin.getText().equals(""))
			yadjust.setState(true);
		else if(ymax.getText().equals(""))
			yadjust.setState(false);
	}
	else if(te.getSource().equals(ymax)) {
		if(!ymax.getText().equals(""))
			yadjust.setState(true);
		else if(ymin.getText().equals(""))
			yadjust.setState(false);
	}
	else if(te.getSource().equals(xfm)) {
		if(!xfm.getText().equals(""))
			xadjust.setState(true);
		else if(xto.getText().equals(""))
			xadjust.setState(false);
	}
	else if(te.getSource().equals(xto)) {
		if(!xto.getText().equals(""))
			xadjust.setState(true);
		else if(xfm.getText().equals(""))
			xadjust.setState(false);
	}
	else if(te.getSource().equals(xmf)) {
		if(!xmf.getText().equals(""))
			xsum.setState(true);
		else
			xsum.setState(false);
	}
	else if((te.getSource().equals(yval)) || (te.getSource().equals(xpcnt))) {
		if((yval.getText().equals("")) && (xpcnt.getText().equals("")))
			gxpcnt.setState(false);
		else
			gxpcnt.setState(true);
	}
}

// callback function for show info on mouse
public void mouseMovedCallBack(MouseEvent e) {
	
	Point dim = graph.getGraphSize();
	String strin = "";
	// A starttime of 0 means setTime has not run and no file has been read.
	if(starttime == 0)
		return;							// not yet initialized
	// This uses the Xfm/Xto range from the last paint. The mouse x is mapped linearly onto the
	// time between those two entries.
	long x = ((ErrorInfo)edb.elementAt(Xfm)).getTime();
	long x2 = x + (((ErrorInfo)edb.elementAt(Xto)).getTime() - x)*e.getX()/dim.x;
	// Screen y grows downward, so the offset is measured from the bottom of the panel.
	double y = Ymin + (Ymax-Ymin)*(graph.getSize().height-e.getY())/dim.y;
	
	try {
		int n = Xfm;
		// The first entry at or after the mapped time is picked. Running past the end throws, is
		// caught, and leaves the position field empty.
		while(true) {
			ErrorInfo ei = (ErrorInfo)edb.elementAt(n);
			if(ei.getTime() < x2)
				n++;
			else {
				strin = "#" + String.valueOf(n) + "@" + datetime(starttime+ei.getTime()) + ", y=" + String.valueOf(round(y));
				break;
			}
		}
	} catch(Exception ex) {
	}
	
	pos.setText(strin);
	return;
}

// callback function for show exited mouse
public void mouseExitedCallBack(MouseEvent e) {
	pos.setText("");
	return;
}

// callback functions 
public void windowOpened(WindowEvent e) {
}
public void windowClosing(WindowEvent e) {
	this.setVisible(false);
}
public void windowClosed(WindowEvent e) {
}
public void windowIconified(WindowEvent e) {
}
public void windowDeiconified(WindowEvent e) {
}
public void windowActivated(WindowEvent e) {
}
public void windowDeactivated(WindowEvent e) {
}
	
	// function for change second to data-time format
	String datetime(long sec) {
		
		// sec is epoch seconds. The result is MM/dd HH:mm:ss in the default time zone.
		Calendar c = Calendar.getInstance();
	  c.setTime(new Date(sec*1000));

	  String month = String.valueOf(c.get(Calendar.MONTH)+1);
	  String day = String.valueOf(c.get(Calendar.DATE));
	  String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
	  String minute = String.valueOf(c.get(Calendar.MINUTE));
	  String second = String.valueOf(c.get(Calendar.SECOND));
	  
	if(month.length() == 1)
		month = "0" + month;
	if(day.length() == 1)
		day = "0" + day;
	if(hour.length() == 1)
		hour = "0" + hour;
	if(minute.length() == 1)
		minute = "0" + minute;
	if(second.length() == 1)
		second = "0" + second;
		
		return month + "/" + day + " " 
					    + hour + ":" + minute + ":" + second;
	}

	public void save() {
		FileDialog f = new FileDialog(this);
		f.setDirectory(pi.getDirName());
		f.setFile(createFileName());
		f.setMode(FileDialog.SAVE);
		f.show();
		
		String fname = f.getFile();
		if(fname == null)
			return;
		save_file(f.getDirectory() + fname);
	}
	
	/**
	 * The name is a four-digit year followed by two-digit month and day, an underscore, two-digit
	 * hour, minute and second, and ".his".
	 */
	public String createFileName() {
		Calendar c = Calendar.getInstance();

	  String year = String.valueOf(c.get(Calendar.YEAR));
	  String month = String.valueOf(c.get(Calendar.MONTH)+1);
	  String day = String.valueOf(c.get(Calendar.DATE));
	  String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
	  String minute = String.valueOf(c.get(Calendar.MINUTE));
	  String second = String.valueOf(c.get(Calendar.SECOND));

		if(month.length() == 1)
			month = "0" + month;
		if(day.length() == 1)
			day = "0" + day;
		if(hour.length() == 1)
			hour = "0" + hour;
		if(minute.length() == 1)
			minute = "0" + minute;
		if(second.length() == 1)
			second = "0" + second;
		
		return year + month + day + "_" 
					    + hour + minute + second + ".his"; 
	}
	
				
	public void save_file(String fname) {
		PrintWriter pw = null;
		try {
  		// Any existing file is overwritten, not appended.
  		pw = new PrintWriter(new BufferedWriter(new FileWriter(fname, false)));				// create buffered my printer
  		// File layout: line 1 is starttime. Line 2 holds 12 amounts for Fast/Inter × FEC/CRC/HEC
  		// per direction; Total is skipped by the break. After that each line is a relative time
  		// followed by 18 values.
  		pw.println(String.valueOf(starttime));
  						
  		// first amnt
      for(int i =0; i< stype.length; i++)
   		  for(int j=0; j<ctype.length; j++)
     			for(int k=0; k<etype.length; k++)
           if(j == 2)
     			  break;
     		  else
     			  pw.print(vtext[i][j][k][0].getText()+"\t");
  		pw.print("\n");
  		  	
			for(int i=0; i<edb.size(); i++) {
				ErrorInfo ei = (ErrorInfo)edb.elementAt(i);
					pw.print(String.valueOf(ei.getTime()));
        for(int j =0; j< stype.length; j++) {
     		  for(int k=0; k<etype.length; k++) {
       			// The middle loop runs over etype.length, which equals ctype.length (3), so all
       			// three rows, Total included, are written.
       			for(int l=0; l<etype.length; l++) {
              pw.print("\t"+String.valueOf(ei.getItem(j,k,l)));
         		}
          }
        }
        pw.print("\n");
			}
            
	        pw.flush();
	        pw.close();
		} catch(Exception e) {
  				new NoticeDialog(this, "Fail to save file", e.toString(), true);
      		return;
		}
	}

	public void read() {
		FileDialog f = new FileDialog(this);
		f.setDirectory(pi.getDirName());
		f.setFile("*.his");
		f.setMode(FileDialog.LOAD);
		f.show();
		
		String fname = f.getFile();
		if(fname == null) {
			System.out.println("null fname");
			return;
		} else {
  		if(read_file(f.getDirectory() + fname))
  			graph.update(graph.getGraphics());
		}
	}
		
	public boolean read_file(String fname) {
		BufferedReader br = null;
		
		try {
	    br = new BufferedReader(new FileReader(fname));					// create buffered my printer
	    
	    // initvar clears the history and running totals. Setting first = false afterwards stops
	    // setTime from replacing the loaded starttime or adding a seed entry.
	    initvar();
	    first = false;
  		// A missing first line leaves starttime at 0, which makes mouse tracking treat the data as
  		// uninitialised.
  		String buff = br.readLine();		// read base time
			if(buff != null)
				starttime = (new Long(buff)).longValue();

			// read init data (first amnt)
			buff = br.readLine();					// read first amnt
			if(buff != null) {
				// Tokens fill l (0-2) first, then k (0-1), then j, matching the 12-value second
				// line that save_file writes.
				int j = 0, k = 0, l = 0;
    	  StringTokenizer st = new StringTokenizer(buff,"\t");
      	while (st.hasMoreTokens()) {
      	  vtext[j][k][l][0].setText(st.nextToken());
      	  if(++l == 3) {
      	    l = 0;
      	    if(++k == 2) {
      	      k = 0;
      	      j++;
      	    }
      	  }
       	} 
			}
			
			// read real item
			while((buff = br.readLine()) != null) {
    	  int j = 0, k = 0, l = 0;
    	  StringTokenizer st = new StringTokenizer(buff,"\t");
    	  
    	  ErrorInfo ei = new ErrorInfo();
    	  
  		  String time = st.nextToken();
  		  // lasttime ends up at the absolute time of the last entry, so the next history entry
  		  // waits a full analysis cycle.
  		  lasttime = starttime + (new Integer(time)).intValue();

        ei.setTime((new Integer(time)).intValue());
      	while (st.hasMoreTokens()) {
      	  String tdata = st.nextToken();
      	  ei.setItem(j,k,l,(new Long(tdata)).longValue());
      	  // The running totals resume from the last entry read, so integration continues from the
      	  // file.
      	  tdelta[j][k][l] = (new Long(tdata)).longValue();
      	  
      	  if(++l == 3) {
      	    l = 0;
      	    if(++k == 3) {
      	      k = 0;
      	      j++;
      	    }
      	  }
       	} 
       	edb.addElement(ei);
      }
	    br.close();                                  
      
 
		// set current data
  	for(int i = 0; i < 2; i++)
  		for(int j = 0; j < 3; j++)
  			for(int k = 0; k < 3; k++)
          if(j != 2 || k == 0)
  			    calcFix(i, j, k);

  	} catch(Exception e) {
  				try { if(br != null) br.close(); } catch(Exception ee) {}
  				new NoticeDialog(this, "Fail to read file", e.toString(), true);
      		return false;
		}
		
		return true;
	}

	public void reload() {						// restore backup of data
		String fname = pi.getDirName() + "backup.his";
		File fobj = new File(fname);
		if(fobj.exists()) {
  		read_file(fname);
		} else
			System.out.println("backup doesn't exist");
	}
}
