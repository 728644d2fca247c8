/*
 * Displays locally stored rules and news HTML pages in two web views. The static instance is the
 * most recently constructed fragment, reached through getInstance so the host activity can reload
 * both pages once its loading lock is lifted. Each load is skipped until onCreateView has set its
 * view. When a page file is absent, its stored version is reset to 0, so a later settings reply
 * with a different version downloads it again.
 */
package lt.bravirex.library.activity.rules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

import lt.bravirex.library.R;
import lt.bravirex.library.context.LibraryContext;
import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.resource.StoragePaths;

public final class RulesFragment extends Fragment
{
  public RulesFragment()
  {
    instance = this;
  }

  private DebugLogger logger = new DebugLogger();

  private static RulesFragment instance;

  private WebView rulesView;

  private WebView newsView;

  public void loadRules()
  {
    if(rulesView != null)
    {
      // A fully transparent background lets the layout behind the page show through.
      rulesView.setBackgroundColor(0x00000000);
      final File rulesFile = new File(StoragePaths.getBasePath(getActivity()) + "rules.html");
      if( rulesFile.exists() )
      {
        // The page is opened through a file URL built from the same base path as the existence
        // check.
        rulesView.loadUrl("file://" + StoragePaths.getBasePath(getActivity()) + "rules.html");
      }
      else
      {
        LibraryContext appContext = (LibraryContext)getActivity().getApplicationContext();
        appContext.setRulesVersion(0);
      }
    }
  }

  public void loadNews()
  {
    if(newsView != null)
    {
      newsView.setBackgroundColor(0x00000000);
      final File newsFile = new File(StoragePaths.getBasePath(getActivity()) + "news.html");
      if( newsFile.exists() )
      {
        newsView.loadUrl("file://" + StoragePaths.getBasePath(getActivity()) + "news.html");
      }
      else
      {
        LibraryContext appContext = (LibraryContext)getActivity().getApplicationContext();
        appContext.setNewsVersion(0);
      }
    }
  }

  public static RulesFragment getInstance()
  {
    if( instance == null )
    {
      instance = new RulesFragment();
    }
    return instance;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_rules, container, false);

    rulesView = (WebView) view.findViewById(R.id.rulesWebView);
    // Pages load as soon as their views exist, so each view rebuild shows whatever files are on
    // disk at that moment.
    loadRules();

    newsView = (WebView) view.findViewById(R.id.newsWebView);
    loadNews();

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

}
