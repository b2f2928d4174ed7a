/*
 * Serves the d, p, q and r functions for thirteen distributions from one primitive. The function
 * name's first character picks the operation and the rest picks the distribution. exec builds an
 * Apache Commons Math distribution from scalar parameter arguments in the environment. The
 * execOnDist overload matching its integer or real base class then dispatches to the density,
 * cumulative, quantile or sampling method. Each of those reads its own argument (x, q, p, or
 * n/nn), applies the distribution element by element and returns a freshly allocated vector in a
 * container.
 */
package org.pelretra.r.stdlib.stats;

import org.apache.commons.math3.distribution.AbstractIntegerDistribution;
import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.BetaDistribution;
import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.GeometricDistribution;
import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.apache.commons.math3.distribution.LogisticDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.PascalDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

/**
 * Density, cumulative probability, quantile and random sampling for the family
 * of common distributions.
 */
public class CommonProbDist implements RPrimitive {

 /**
  * The name splits as one operation letter plus a distribution name: pnorm gives distname norm and
  * operation p. The static return type of each getDist call picks the integer or real execOnDist
  * overload at compile time. A one-character name leaves distname empty, matches nothing and
  * reaches the unknown-dist exception.
  */
 @Override
  public RValueContainer exec(RExecutor executor, REnvironment env,
      String functionName) throws RExecException {
    String distname = functionName.substring(1);
    if (distname.equals("t")) {
      return execOnDist(executor, env, functionName, getDistT(executor, env, functionName));
    }
    if (distname.equals("norm")) {
      return execOnDist(executor, env, functionName, getDistNormal(executor, env, functionName));
    }
    if (distname.equals("chisq")) {
      return execOnDist(executor, env, functionName, getDistChisq(executor, env, functionName));
    }
    if (distname.equals("f")) {
      return execOnDist(executor, env, functionName, getDistF(executor, env, functionName));
    }
    if (distname.equals("exp")) {
      return execOnDist(executor, env, functionName, getDistExp(executor, env, functionName));
    }
    if (distname.equals("beta")) {
      return execOnDist(executor, env, functionName, getDistBeta(executor, env, functionName));
    }
    if (distname.equals("gamma")) {
      return execOnDist(executor, env, functionName, getDistGamma(executor, env, functionName));
    }
    if (distname.equals("binom")) {
      return execOnDist(executor, env, functionName, getDistBinom(executor, env, functionName));
    }
    if (distname.equals("pois")) {
      return execOnDist(executor, env, functionName, getDistPoisson(executor, env, functionName));
    }
    if (distname.equals("hyper")) {
      return execOnDist(executor, env, functionName, getDistHyper(executor, env, functionName));
    }
    if (distname.equals("geom")) {
      return execOnDist(executor, env, functionName, getDistGeom(executor, env, functionName));
    }
    if (distname.equals("logis")) {
      return execOnDist(executor, env, functionName, getDistLogis(executor, env, functionName));
    }
    if (distname.equals("nbinom")) {
      return execOnDist(executor, env, functionName, getDistNbinom(executor, env, functionName));
    }
    throw new RExecException("Unknown dist " + distname);
  }

  /**
   * Discrete dispatch, reached for binom, pois, hyper, geom and nbinom, whose Commons Math classes
   * extend AbstractIntegerDistribution. Any letter besides d, p, q or r throws.
   */
  private RValueContainer execOnDist(RExecutor executor, REnvironment env,
      String functionName, AbstractIntegerDistribution dist) throws RExecException {
    char c = functionName.charAt(0);
    if (c == 'd') {
      return execDensity(executor, env, dist);
    }
    if (c == 'p') {
      return execCumulativeDensity(executor, env, dist);
    }
    if (c == 'q') {
      return execQuantile(executor, env, dist);
    }
    if (c == 'r') {
      return execRandom(executor, env, dist);
    }
    throw new RExecException("Unknown random cmd " + c);
  }

  /**
   * Continuous dispatch for t, norm, chisq, f, exp, beta, gamma and logis, with the same letter
   * mapping and error as the discrete overload.
   */
  private RValueContainer execOnDist(RExecutor executor, REnvironment env,
      String functionName, AbstractRealDistribution dist) throws RExecException {
    char c = functionName.charAt(0);
    if (c == 'd') {
      return execDensity(executor, env, dist);
    }
    if (c == 'p') {
      return execCumulativeDensity(executor, env, dist);
    }
    if (c == 'q') {
      return execQuantile(executor, env, dist);
    }
    if (c == 'r') {
      return execRandom(executor, env, dist);
    }
    throw new RExecException("Unknown random cmd " + c);
  }

  /**
   * p is converted to double and lower.tail is read once as a scalar boolean for all elements.
   * When it is FALSE, each p is flipped before inversion, so p = 0.05 for norm(0,1) yields the
   * 0.95 quantile, about 1.645. Commons Math throws an unchecked exception for a p outside [0,1].
   * Each output NA flag is copied from the input.
   */
  public RValueContainer execQuantile(RExecutor executor, REnvironment env,
      AbstractRealDistribution dist) throws RExecException {
    RValueVector valP = env.getReadonlyValueVector(executor, "p").convertReadOnly(RAtomicType.DOUBLE);
    RValueVector valLowerTail = env.getReadonlyValueVector(executor, "lower.tail");
    boolean lowerTail = RValueVector.getAsScalarBoolean(valLowerTail);
    
    RValueVector v = RValueVector.allocate(RAtomicType.DOUBLE, valP.size());
    double[] inArr = (double[]) valP.getInternalArray();
    boolean[] inNA = valP.getInternalIsNA();
    double[] outArr = (double[]) v.getInternalArray();
    boolean[] outNA = v.getInternalIsNA();
    for (int i = 0; i < valP.size(); i++) {
      double p = inArr[i];
      if (lowerTail == false) {
        p = 1 - p;
      }
      outArr[i] = dist.inverseCumulativeProbability(p);
      outNA[i] = inNA[i];
    }
    
    return new RValueContainer(v);
  }

  /**
   * Same flow, but the output is an INTEGER vector, because a discrete inverse returns the
   * smallest int whose cumulative probability reaches p. For binom with size 10 and prob 0.5, p =
   * 0.5 gives 5, since P(X <= 4) is about 0.377 and P(X <= 5) about 0.623.
   */
  public RValueContainer execQuantile(RExecutor executor, REnvironment env,
      AbstractIntegerDistribution dist) throws RExecException {
    RValueVector valP = env.getReadonlyValueVector(executor, "p").convertReadOnly(RAtomicType.DOUBLE);
    RValueVector valLowerTail = env.getReadonlyValueVector(executor, "lower.tail");
    boolean lowerTail = RValueVector.getAsScalarBoolean(valLowerTail);
    
    RValueVector v = RValueVector.allocate(RAtomicType.INTEGER, valP.size());
    double[] inArr = (double[]) valP.getInternalArray();
    boolean[] inNA = valP.getInternalIsNA();
    int[] outArr = (int[]) v.getInternalArray();
    boolean[] outNA = v.getInternalIsNA();
    for (int i = 0; i < valP.size(); i++) {
      double p = inArr[i];
      if (lowerTail == false) {
        p = 1 - p;
      }
      outArr[i] = dist.inverseCumulativeProbability(p);
      outNA[i] = inNA[i];
    }
    
    return new RValueContainer(v);
  }

  
  /**
   * Unlike the quantile, the tail flip is applied to the result, not the input: with lower.tail
   * FALSE each entry is 1 - P(X <= q). For norm(0,1), q = 1.96 gives about 0.975 lower and 0.025
   * upper, and q = 0 gives 0.5 either way.
   */
  public RValueContainer execCumulativeDensity(RExecutor executor, REnvironment env,
      AbstractRealDistribution dist) throws RExecException {
    RValueVector valQ = env.getReadonlyValueVector(executor, "q").convertReadOnly(RAtomicType.DOUBLE);
    RValueVector valLowerTail = env.getReadonlyValueVector(executor, "lower.tail");
    boolean lowerTail = RValueVector.getAsScalarBoolean(valLowerTail);
    
    RValueVector v = RValueVector.allocate(RAtomicType.DOUBLE, valQ.size());
    double[] inArr = (double[]) valQ.getInternalArray();
    boolean[] inNA = valQ.getInternalIsNA();
    double[] outArr = (double[]) v.getInternalArray();
    boolean[] outNA = v.getInternalIsNA();
    for (int i = 0; i < valQ.size(); i++) {
      outArr[i] = dist.cumulativeProbability(inArr[i]);
      if (lowerTail == false) {
        outArr[i] = 1 - outArr[i];
      }
      outNA[i] = inNA[i];
    }
    
    return new RValueContainer(v);
  }

  /**
   * q is converted to INTEGER before lookup, so a fractional q is looked up at whatever integer
   * that conversion yields. The upper tail 1 - P(X <= q) equals P(X > q): pois with lambda 1 at q
   * = 0 gives about 0.368 lower and 0.632 upper.
   */
  public RValueContainer execCumulativeDensity(RExecutor executor, REnvironment env,
      AbstractIntegerDistribution dist) throws RExecException {
    RValueVector valQ = env.getReadonlyValueVector(executor, "q").convertReadOnly(RAtomicType.INTEGER);
    RValueVector valLowerTail = env.getReadonlyValueVector(executor, "lower.tail");
    boolean lowerTail = RValueVector.getAsScalarBoolean(valLowerTail);
    
    RValueVector v = RValueVector.allocate(RAtomicType.DOUBLE, valQ.size());
    int[] inArr = (int[]) valQ.getInternalArray();
    boolean[] inNA = valQ.getInternalIsNA();
    double[] outArr = (double[]) v.getInternalArray();
    boolean[] outNA = v.getInternalIsNA();
    for (int i = 0; i < valQ.size(); i++) {
      outArr[i] = dist.cumulativeProbability(inArr[i]);
      if (lowerTail == false) {
        outArr[i] = 1 - outArr[i];
      }
      outNA[i] = inNA[i];
    }
    
    return new RValueContainer(v);
  }

  /**
   * n is read as one scalar int and fixes the output length, so n = 0 yields an empty vector. Each
   * call builds a new distribution object, and the samples come from that object's own generator.
   */
  public RValueContainer execRandom(RExecutor executor, REnvironment env,
      AbstractRealDistribution dist) throws RExecException {
    RValue valN = env.getReadonlyValue(executor, "n");
    int n = RValueVector.getAsScalarInt(valN);
    RValueVector v = RValueVector.allocate(RAtomicType.DOUBLE, n);
    double[] arr = (double[]) v.getInternalArray();
    for (int i = 0; i < n; i++) {
      arr[i] = dist.sample();
    }
    
    return new RValueContainer(v);
  }

  public RValueContainer execRandom(RExecutor executor, REnvironment env,
      AbstractIntegerDistribution dist) throws RExecException {
    // R names the hypergeometric's draw count nn, as its n is the number of black balls.
    RValue valN = env.getReadonlyValue(executor, dist instanceof HypergeometricDistribution ? "nn" : "n");
    // The output is an INTEGER vector of length n, filled with discrete samples.
    int n = RValueVector.getAsScalarInt(valN);
    RValueVector v = RValueVector.allocate(RAtomicType.INTEGER, n);
    int[] arr = (int[]) v.getInternalArray();
    for (int i = 0; i < n; i++) {
      arr[i] = dist.sample();
    }
    
    return new RValueContainer(v);
  }

  
  /**
   * x is converted to DOUBLE and each entry gets the probability density, e.g. norm(0,1) at x = 0
   * gives about 0.3989. NA flags are copied per element.
   */
  public static RValueContainer execDensity(RExecutor executor, REnvironment env,
      AbstractRealDistribution dist) throws RExecException {
    RValueVector valX = env.getReadonlyValueVector(executor, "x").convertReadOnly(RAtomicType.DOUBLE);
    double[] arrIn = (double[]) valX.getInternalArray();
    RValueVector v = RValueVector.allocate(RAtomicType.DOUBLE, valX.size());
    double[] arr = (double[]) v.getInternalArray();
    
    for (int i = 0; i < valX.size(); i++) {
      arr[i] = dist.density(arrIn[i]);
      v.getInternalIsNA()[i] = valX.getInternalIsNA()[i];
    }
    
    return new RValueContainer(v);
  }

  
  /**
   * For discrete families the density is the probability mass at exactly x, taken after x is
   * converted to INTEGER. For example, binom with size 2 and prob 0.5 at x = 1 gives 0.5.
   */
  public static RValueContainer execDensity(RExecutor executor, REnvironment env,
      AbstractIntegerDistribution dist) throws RExecException {
    RValueVector valX = env.getReadonlyValueVector(executor, "x").convertReadOnly(RAtomicType.INTEGER);
    int[] arrIn = (int[]) valX.getInternalArray();
    RValueVector v = RValueVector.allocate(RAtomicType.DOUBLE, valX.size());
    double[] arr = (double[]) v.getInternalArray();
    
    for (int i = 0; i < valX.size(); i++) {
      arr[i] = dist.probability(arrIn[i]);
      v.getInternalIsNA()[i] = valX.getInternalIsNA()[i];
    }
    
    return new RValueContainer(v);
  }

  // TODO: Improve error handling for non-existent or misnamed parameters.
  // TODO: Figure out generic function for grabbing args from env
  // TODO: else, build out a more sophisticated stdlib function architecture
  public NormalDistribution getDistNormal(RExecutor executor, REnvironment env,
      String functionName) throws RExecException {    
    // mean and sd are read as scalars. Commons Math refuses an sd of zero or below with an
    // exception at construction.
    RValueVector valMean = env.getReadonlyValueVector(executor, "mean");
    RValueVector valSD = env.getReadonlyValueVector(executor, "sd");

    double mean = RValueVector.getAsScalarDouble(valMean);
    double sd = RValueVector.getAsScalarDouble(valSD);

    return new NormalDistribution(mean, sd);
  }

  public TDistribution getDistT(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valDf = env.getReadonlyValueVector(executor, "df");
    // df is kept as a double, so fractional degrees of freedom pass straight to the distribution.
    double df = RValueVector.getAsScalarDouble(valDf);
    return new TDistribution(df);
  }

  public ChiSquaredDistribution getDistChisq(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valDf = env.getReadonlyValueVector(executor, "df");
    // Like the t case, a single double df is the only parameter.
    double df = RValueVector.getAsScalarDouble(valDf);
    return new ChiSquaredDistribution(df);
  }

  public FDistribution getDistF(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valDf1 = env.getReadonlyValueVector(executor, "df1");
    RValueVector valDf2 = env.getReadonlyValueVector(executor, "df2");
    // df1 is the numerator and df2 the denominator, the order FDistribution's constructor takes
    // them.
    double df1 = RValueVector.getAsScalarDouble(valDf1);
    double df2 = RValueVector.getAsScalarDouble(valDf2);
    return new FDistribution(df1, df2);
  }

  public BetaDistribution getDistBeta(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valAlpha = env.getReadonlyValueVector(executor, "shape1");
    RValueVector valBeta = env.getReadonlyValueVector(executor, "shape2");
    // shape1 and shape2 become the alpha and beta parameters, in that order.
    double alpha = RValueVector.getAsScalarDouble(valAlpha);
    double beta = RValueVector.getAsScalarDouble(valBeta);
    return new BetaDistribution(alpha, beta);
  }

  public GammaDistribution getDistGamma(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valShape = env.getReadonlyValueVector(executor, "shape");
    RValueVector valScale = env.getReadonlyValueVector(executor, "scale");
    double shape = RValueVector.getAsScalarDouble(valShape);
    // GammaDistribution takes shape and scale, so R's scale argument maps directly, with no rate
    // inversion as in the exponential case.
    double scale = RValueVector.getAsScalarDouble(valScale);
    return new GammaDistribution(shape, scale);
  }

  public ExponentialDistribution getDistExp(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valRate = env.getReadonlyValueVector(executor, "rate");
    double rate = RValueVector.getAsScalarDouble(valRate);
    // ExponentialDistribution is parameterized by its mean, so the rate is inverted: rate 2 gives
    // mean 0.5. A rate of 0 gives a mean of Infinity through double division.
    return new ExponentialDistribution(1/rate);
  }

  
  public PoissonDistribution getDistPoisson(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valLambda = env.getReadonlyValueVector(executor, "lambda");
    // lambda is the mean count; Commons Math rejects a lambda of zero or below.
    double lambda = RValueVector.getAsScalarDouble(valLambda);
    return new PoissonDistribution(lambda);
  }

  
  public BinomialDistribution getDistBinom(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valSize = env.getReadonlyValueVector(executor, "size");
    RValueVector valProb = env.getReadonlyValueVector(executor, "prob");
    // size, the number of trials, is read as an int, while prob, the chance of success per trial,
    // stays a double.
    int size = RValueVector.getAsScalarInt(valSize);
    double prob = RValueVector.getAsScalarDouble(valProb);
    return new BinomialDistribution(size, prob);
  }

  public HypergeometricDistribution getDistHyper(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valM = env.getReadonlyValueVector(executor, "m");
    RValueVector valN = env.getReadonlyValueVector(executor, "n");
    RValueVector valK = env.getReadonlyValueVector(executor, "k");
    int m = RValueVector.getAsScalarInt(valM);
    int n = RValueVector.getAsScalarInt(valN);
    int k = RValueVector.getAsScalarInt(valK);
    // R's m white and n black balls with k drawn map to a population of m + n, m successes and a
    // sample of k. For example, m = 3, n = 2, k = 2 gives HypergeometricDistribution(5, 3, 2). The
    // sum is int arithmetic, so an overflowing m + n wraps negative.
    return new HypergeometricDistribution(m+n, m, k);
  }

  public GeometricDistribution getDistGeom(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valProb = env.getReadonlyValueVector(executor, "prob");
    // Commons Math's GeometricDistribution counts failures before the first success, the same
    // support as R's geom, starting at 0.
    double prob = RValueVector.getAsScalarDouble(valProb);
    return new GeometricDistribution(prob);
  }

  public LogisticDistribution getDistLogis(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    RValueVector valLocation = env.getReadonlyValueVector(executor, "location");
    RValueVector valScale = env.getReadonlyValueVector(executor, "scale");
    // location and scale map one to one onto LogisticDistribution's constructor.
    double location = RValueVector.getAsScalarDouble(valLocation);
    double scale = RValueVector.getAsScalarDouble(valScale);
    return new LogisticDistribution(location, scale);
  }

  public PascalDistribution getDistNbinom(RExecutor executor, REnvironment env, String functionName) throws RExecException {
    // size successes at prob each; like R's nbinom, PascalDistribution counts the failures before them.
    RValueVector valSize = env.getReadonlyValueVector(executor, "size");
    RValueVector valProb = env.getReadonlyValueVector(executor, "prob");
    // size is read as an int, so the success count is a whole number, and it is passed first,
    // ahead of prob.
    int size = RValueVector.getAsScalarInt(valSize);
    double prob = RValueVector.getAsScalarDouble(valProb);
    return new PascalDistribution(size, prob);
  }

}
