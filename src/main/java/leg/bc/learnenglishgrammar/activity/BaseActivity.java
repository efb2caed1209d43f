/*
 * Base activity that applies the app's chosen locale while each screen is constructed.
 */
package leg.bc.learnenglishgrammar.activity;

import androidx.fragment.app.FragmentActivity;

import app.core.LocaleHelper;

public class BaseActivity extends FragmentActivity
{
	public BaseActivity()
	{
		LocaleHelper.applyToWrapper(this);
	}
}
