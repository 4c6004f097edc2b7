/*
 * Abstract base for function objects that stores a fixed arity, reports it through getArity, and
 * renders toString with LambdaStrings, checking that the rendered text is not null.
 */
package app.functional;

import java.io.Serializable;

import checks.Checks;

public abstract class FunctionBase implements ArityProvider, Serializable {
    public final int arity;

    @Override
    public final String toString() {
        String text = LambdaStrings.renderLambdaToString(this);
        Checks.checkExpressionValueIsNotNull("renderLambdaToString(this)", text);
        return text;
    }
    
    public FunctionBase(int arity) {
        this.arity = arity;
    }

    @Override
    public final int getArity()
  {
      return arity;
  }
}
