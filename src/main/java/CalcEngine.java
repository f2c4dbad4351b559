/*
 * Computes time-based statistics over a series of ErrorInfo samples for one item: the rate of
 * change between neighbouring samples, the rate exceeded for a given share of the time, the share
 * of time at or below a rate border, the overall rate and a smoothed rate series. The Vector
 * constructor trims the series to a trailing window of days and keeps one older sample as the
 * starting point. Every calculation reads the item picked by sidx, cidx and eidx, so setIndex
 * should come first; until then all three are 0.
 */
import java.util.Vector;

class CalcEngine {
  ErrorInfo[] eilist;
  int sidx, cidx, eidx;
  double[] d;
  int xfm, xto;
  public CalcEngine(ErrorInfo[] eilist) {
    this.eilist = eilist;
    xfm = 0;
    xto = eilist.length - 1;
  }
  public CalcEngine(Vector v, int end_days) {
    int i = v.size();
    int last_time = ((ErrorInfo)v.elementAt(i-1)).getTime();
    // step back to the first entry older than end_days before the last one
    for(i = i - 1; 
        i > 0 && last_time <= ((ErrorInfo)v.elementAt(i)).getTime() + 
                              end_days * 24 * 3600;
        i--);
    // xfm is where the kept window starts in v. With times 0, 100000 and 200000 and end_days 1,
    // the loop stops at i=1, so the last two entries are kept. An empty v fails at elementAt(-1).
    xfm = i;
    xto = v.size() - 1;
    eilist = new ErrorInfo[xto - xfm + 1];
    for ( i = 0; i < xto - xfm + 1; i++ ) {
      eilist[i] = (ErrorInfo)v.elementAt(i + xfm);
    }
  }
  public int getXfm() { return xfm; }
  public int getLength() { return eilist.length; }
  public int[] getTime() { 
    int[] t = new int[eilist.length];
    for ( int j = 0; j < t.length; j++ ) {
      t[j] = eilist[j].getTime();
    }
    return t;
  }
  public void setIndex(int s, int c, int e) {
    sidx = s;
    cidx = c;
    eidx = e;
  }
  /**
   * This is the rate of the item between samples i-1 and i per time unit. An i of 0, or one past
   * the end, lands in the catch and gives 0.0.
   */
  public double calcDelta(int i) {
    try {
      double int_time = eilist[i].getTime() - eilist[i-1].getTime();
      return (eilist[i].getItem(sidx,cidx,eidx)-eilist[i-1].getItem(sidx,cidx,eidx))/int_time;
    }
    catch(Exception err) {
      return 0.0;
    }
  }
  public double[] calcDelta() {
    double[] d = new double[eilist.length];
    double[] t = new double[eilist.length];
    double[] item = new double[eilist.length];
    for ( int i = 0; i < eilist.length; i++ ) {
      t[i] = eilist[i].getTime();
      item[i] = eilist[i].getItem(sidx, cidx, eidx);
    }
    for ( int i = 1; i < eilist.length; i++ ) {
      d[i] = (item[i] - item[i-1])/(t[i] - t[i-1]);
    }
    d[0] = 0.0;
    return d;
  }

  public double calcPerVal(double per) {
    double[] d = calcDelta(); 
    double[] t = new double[eilist.length];
    double st_time;

    for ( int i = eilist.length - 1; i > 0; i-- ) {
      t[i] = eilist[i].getTime() - eilist[i-1].getTime();
    }
    st_time = eilist[eilist.length-1].getTime() - eilist[0].getTime();
    // id lists sample indices from the highest rate to the lowest. Interval durations are added in
    // that order until they cover the share per of the whole span, and the rate where that happens
    // is returned. t[0] is 0, so sample 0, which holds the 0.0 placeholder rate, adds no time.
    int[] id = sort(d);
    t[0] = 0.0;
    double f = 0;
    int i = 0;
    for ( ; f < st_time * per; i++ ) {
      f +=  t[id[i]];
    }
    return d[id[i-1]];
  }

  public double calcPercent(double border) {
    double[] d = calcDelta(); 
    double[] t = new double[eilist.length];
    double st_time;

    for ( int j = eilist.length - 1; j > 0; j-- ) {
      t[j] = eilist[j].getTime() - eilist[j-1].getTime();
    }
    st_time = eilist[eilist.length-1].getTime() - eilist[0].getTime();
    int[] id = sort(d);
    t[0] = 0.0;
    double over_time = 0.0;
    // Durations are summed only while the sorted rates stay above border. Durations 10, 20 and 30
    // with rates 5, 1 and 3 and a border of 2 give 40 over a span of 60, so the result is 1-40/60,
    // about 0.33.
    for ( int i = 0; d[id[i]] > border; i++ ) {
      over_time += t[id[i]];
    }
    return 1.0 - over_time/st_time;
  }

  public double calcMovAvrg() {
    double st_time = eilist[eilist.length-1].getTime() - eilist[0].getTime(); 
    return (eilist[eilist.length-1].getItem(sidx,cidx,eidx)  
           - eilist[0].getItem(sidx,cidx,eidx)) /st_time;
  }
  public double[] calcNPntAvrg(int n) {
    double[] d, mov_avrg;
    d = new double[eilist.length];
    mov_avrg = calcDelta();
    // Slot 0 holds the 0.0 placeholder from calcDelta, so it takes the rate of slot 1 and cannot
    // pull the first averages down. This needs at least two samples.
    mov_avrg[0] = mov_avrg[1];
    for ( int i = 1; i < eilist.length - 1; i++ ) {
      // The window is i-n..i+n, cut at both ends of the array. With n=1 at i=1, slots 0 to 2 are
      // averaged.
      int from = ((i - n < 0) ? 0 : i - n);
      int to = ((i + n < eilist.length) ? i + n : eilist.length - 1);
      double sum = 0;
      for ( int j = from; j <= to; j++ ) {
        sum += mov_avrg[j];
      }
      d[i] = sum/(to - from + 1);
    }
    d[0] = mov_avrg[0];
    d[mov_avrg.length-1] = mov_avrg[mov_avrg.length-1];
    return d;
  }

// returns the indices of p ordered from the largest to the smallest value
public int[] sort(double[] p)
{ 
  int i,j,k;
  if ( p == null || p.length == 0 ) return null;
  double[] a = new double[p.length];
  for ( i = 0; i < a.length; i++ ) a[i] = p[i];
  int[] b = new int[p.length];
  for ( i = 0; i < a.length; i++ ) b[i] = i;
  double min;
  int min_index;
  int c;
  i = 0;
  j = p.length;
  // Each pass finds the smallest of the first l values, taking the first one on ties. It shifts
  // the rest left and parks that value at l-1, so the smallest values end up last.
  for ( int l = j; l > 0; l-- ) {
    min_index = i;
    min = a[min_index];
    c = b[min_index];
    for ( int m = i; m < l; m++ ) {
      if ( a[m] < min ) {
        min_index = m;
        min = a[min_index];
        c = b[min_index];
      }
    }
    for ( k = min_index+1; k<l; k++ ) a[k-1] = a[k];
    for ( k = min_index+1; k<l; k++ ) b[k-1] = b[k];
    a[l-1] = min;
    b[l-1] = c;
    
  }
  return b;
}

}
