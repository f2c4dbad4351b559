/**
 * One entry of the error history: the time in seconds since ErrorFrame.starttime and the running
 * totals [direction 0=down 1=up][channel 0=fast 1=interleaved 2=total][kind 0=FEC 1=CRC 2=HEC].
 */
class ErrorInfo {
  int time = 0;
  long[][][] item = new long[2][3][3];

  public int getTime() { return time; }
  public void setTime(int t) { time = t; }
  public long getItem(int i, int j, int k) { return item[i][j][k]; }
  public void setItem(int i, int j, int k, long v) { item[i][j][k] = v; }
}
